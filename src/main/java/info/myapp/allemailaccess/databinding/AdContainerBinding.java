/*
 * Wraps an already inflated root view as a FrameLayout and exposes it through the ViewBinding
 * interface. The constructor is private, so bind is the only way to build one.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for ad_container.xml, an empty FrameLayout that an ad is added to.
 */
public final class AdContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private AdContainerBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdContainerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the root is not a FrameLayout. No child lookups are
    // done, so any FrameLayout root is accepted.
    return new AdContainerBinding((FrameLayout) rootView);
  }
}

/*
 * Holds the FrameLayout root of a layout and returns it through ViewBinding.getRoot; the root is
 * set only by the private constructor.
 */
package info.myapp.allemailaccess.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class ApplovinNativeAdLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private ApplovinNativeAdLayoutBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}

/*
 * Holds the FrameLayout root of a layout and returns it through ViewBinding.getRoot; the private
 * constructor is the only place it is set.
 */
package info.myapp.allemailaccess.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AftercallNativeViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  private AftercallNativeViewBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}

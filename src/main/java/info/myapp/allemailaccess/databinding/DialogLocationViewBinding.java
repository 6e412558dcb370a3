/*
 * Holds the LinearLayout root of a layout and returns it through ViewBinding.getRoot; the private
 * constructor alone sets it.
 */
package info.myapp.allemailaccess.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogLocationViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogLocationViewBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}

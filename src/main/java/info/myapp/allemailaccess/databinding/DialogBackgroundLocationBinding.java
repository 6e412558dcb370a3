/*
 * Holds the LinearLayout root of a layout and returns it through ViewBinding.getRoot; the private
 * constructor is the only place it is set.
 */
package info.myapp.allemailaccess.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class DialogBackgroundLocationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private DialogBackgroundLocationBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}

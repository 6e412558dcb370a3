/*
 * Holds the ConstraintLayout root of a layout and returns it through ViewBinding.getRoot; the
 * private constructor is the only place it is set.
 */
package info.myapp.allemailaccess.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogChooseEmailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private DialogChooseEmailBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}

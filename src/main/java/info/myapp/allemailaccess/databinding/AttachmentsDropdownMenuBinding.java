/*
 * Holds a plain View root and returns it through ViewBinding.getRoot; the root is set only by the
 * private constructor.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class AttachmentsDropdownMenuBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private AttachmentsDropdownMenuBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}

/*
 * Binds the activity_closing layout by inflating it straight into a given parent. The parent
 * itself becomes the binding's root, and none of the layout's own views are looked up or kept.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import info.myapp.allemailaccess.R;

public final class ActivityClosingBinding implements ViewBinding {

  @NonNull
  private final View rootView;

  private ActivityClosingBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClosingBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because the layout is added directly to it and that parent, not a
    // newly inflated view, is what the binding wraps.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.activity_closing, parent);
    return bind(parent);
  }

  @NonNull
  public static ActivityClosingBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ActivityClosingBinding(rootView);
  }
}

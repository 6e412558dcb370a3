/*
 * Wraps the dialog layout announcing the reminder feature, which exposes no child views. inflate
 * and bind go through the default binding component, so the mapper returns the generated subclass
 * for reminder_feature_added_dialog. Callers reach the views through the root.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

/**
 * Data binding for reminder_feature_added_dialog.xml; it has no variables.
 */
public abstract class ReminderFeatureAddedDialogBinding extends ViewDataBinding {
  /**
   * Adds nothing to the base class; the component, root and field count pass straight through.
   */
  protected ReminderFeatureAddedDialogBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ReminderFeatureAddedDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // Returns the binding made for this dialog layout, cast to the abstract type.
    return (ReminderFeatureAddedDialogBinding) ViewDataBinding.inflateInternal(inflater, R.layout.reminder_feature_added_dialog, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ReminderFeatureAddedDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  public static ReminderFeatureAddedDialogBinding bind(@NonNull View view) {
    // Binds a view that was inflated from reminder_feature_added_dialog.
    return (ReminderFeatureAddedDialogBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.reminder_feature_added_dialog);
  }
}

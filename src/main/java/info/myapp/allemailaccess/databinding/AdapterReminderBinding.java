/*
 * Gives typed access to the adapter_reminder layout through the data binding runtime. inflate
 * creates the view tree and its binding together, and bind attaches a binding to a view that
 * already exists. Both use DataBindingUtil's default component, and the runtime picks the concrete
 * binding from the layout id.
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
 * Data binding for adapter_reminder.xml; it has no variables.
 */
public abstract class AdapterReminderBinding extends ViewDataBinding {
  protected AdapterReminderBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static AdapterReminderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The cast relies on the runtime returning the binding made for R.layout.adapter_reminder.
    // attachToRoot decides whether the new tree is added to root or root only supplies layout
    // parameters.
    return (AdapterReminderBinding) ViewDataBinding.inflateInternal(inflater, R.layout.adapter_reminder, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AdapterReminderBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the new view stays detached and its root layout parameters are not
    // resolved against a container.
    return inflate(inflater, null, false);
  }

  /**
   * The layout id tells the runtime which binding class to create for the given view.
   */
  public static AdapterReminderBinding bind(@NonNull View view) {
    return (AdapterReminderBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.adapter_reminder);
  }
}

/*
 * Wraps the email_providers_showcase layout and exposes only its gmailTriggerLayout row as a final
 * field. The two inflate overloads create the views and the binding together; the shorter one uses
 * no parent and does not attach. bind attaches a binding to views that already exist. All three
 * use DataBindingUtil's default component.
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
 * Data binding for email_providers_showcase_layout.xml; it has no variables.
 */
public abstract class EmailProvidersShowcaseLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout gmailTriggerLayout;

  protected EmailProvidersShowcaseLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout gmailTriggerLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.gmailTriggerLayout = gmailTriggerLayout;
  }

  @NonNull
  public static EmailProvidersShowcaseLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With attachToRoot true, the new tree is added to root. With false, root only supplies layout
    // parameters.
    return (EmailProvidersShowcaseLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.email_providers_showcase_layout, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static EmailProvidersShowcaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EmailProvidersShowcaseLayoutBinding bind(@NonNull View view) {
    // The runtime uses the layout id to pick the concrete binding for the given view.
    return (EmailProvidersShowcaseLayoutBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.email_providers_showcase_layout);
  }
}

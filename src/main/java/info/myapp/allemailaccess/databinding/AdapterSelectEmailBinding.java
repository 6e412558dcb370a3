/*
 * Exposes the four views of the adapter_select_email row as final fields. The subclass constructor
 * fills them once, so callers read them directly without findViewById. inflate builds the row and
 * its binding in one step, and bind attaches a binding to an existing row. Both use
 * DataBindingUtil's default component.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

/**
 * Binding for the adapter_select_email row: provider icon, title and its radio button.
 */
public abstract class AdapterSelectEmailBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView imageIcon;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final TextView textTitle;

  /**
   * Each view argument is stored unchanged. The subclass passes them in from the slots set by its
   * id map.
   */
  protected AdapterSelectEmailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout constraintLayout, ImageView imageIcon, RadioButton radioButton,
      TextView textTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.constraintLayout = constraintLayout;
    this.imageIcon = imageIcon;
    this.radioButton = radioButton;
    this.textTitle = textTitle;
  }

  @NonNull
  public static AdapterSelectEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The explicit type argument lets the generic inflateInternal return this type without a cast.
    // attachToRoot controls whether the row is added to root.
    return ViewDataBinding.<AdapterSelectEmailBinding>inflateInternal(inflater, R.layout.adapter_select_email, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static AdapterSelectEmailBinding bind(@NonNull View view) {
    // The layout id tells the runtime which concrete binding to build for the view.
    return (AdapterSelectEmailBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.adapter_select_email);
  }
}

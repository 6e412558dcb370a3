/*
 * Wraps one template list row layout, which exposes no child views. inflate and bind route through
 * the default binding component, so the mapper returns the generated subclass for
 * template_list_item. Callers work with the row through the binding's root.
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
 * Data binding for template_list_item.xml; it has no variables.
 */
public abstract class TemplateListItemBinding extends ViewDataBinding {
  /**
   * Adds no state; the arguments go straight to the base class.
   */
  protected TemplateListItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static TemplateListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The result is the binding for template_list_item, cast to this abstract type.
    return (TemplateListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.template_list_item, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TemplateListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so a list adapter would have to attach the root itself.
    return inflate(inflater, null, false);
  }

  public static TemplateListItemBinding bind(@NonNull View view) {
    // Binds a view inflated from template_list_item.
    return (TemplateListItemBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.template_list_item);
  }
}

/*
 * Wraps the call log showcase item layout, which exposes no child views. It offers only the
 * inflate and bind entry points. Inflation goes through the default binding component, so the
 * mapper supplies the generated subclass for item_calllog_showcase_layout. Callers reach the views
 * through the binding's root.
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
 * Data binding for item_calllog_showcase_layout.xml; it has no variables.
 */
public abstract class ItemCalllogShowcaseLayoutBinding extends ViewDataBinding {
  /**
   * Passes the component, root and observed field count straight to the base class; this type adds
   * no state.
   */
  protected ItemCalllogShowcaseLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ItemCalllogShowcaseLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // The result is the binding for R.layout.item_calllog_showcase_layout, cast to this abstract
    // type.
    return (ItemCalllogShowcaseLayoutBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_calllog_showcase_layout, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemCalllogShowcaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add the root to a container itself.
    return inflate(inflater, null, false);
  }

  public static ItemCalllogShowcaseLayoutBinding bind(@NonNull View view) {
    // Binds an existing view inflated from this layout.
    return (ItemCalllogShowcaseLayoutBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_calllog_showcase_layout);
  }
}

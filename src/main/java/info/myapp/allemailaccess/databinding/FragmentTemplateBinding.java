/*
 * Exposes the template screen's add row and template list as typed fields, and offers inflate and
 * bind entry points that go through the default binding component. Both entry points return the
 * generated subclass for fragment_template. The constructor only stores the two views the subclass
 * has already located.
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
import androidx.recyclerview.widget.RecyclerView;
import info.myapp.allemailaccess.R;

/**
 * Fields are final, so a binding always refers to the views from its own inflation.
 */
public abstract class FragmentTemplateBinding extends ViewDataBinding {
  /**
   * The container for adding a new template, passed in from slot 1.
   */
  @NonNull
  public final LinearLayout addTemplateLayout;

  @NonNull
  public final RecyclerView templateListView;

  protected FragmentTemplateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout addTemplateLayout, RecyclerView templateListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addTemplateLayout = addTemplateLayout;
    this.templateListView = templateListView;
  }

  @NonNull
  public static FragmentTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // attachToRoot decides whether the inflated tree is added to root. root may be null, in which
    // case no parent params apply.
    return ((FragmentTemplateBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_template, root, attachToRoot, DataBindingUtil.getDefaultComponent()));
  }

  public static FragmentTemplateBinding bind(@NonNull View view) {
    // Binds an already inflated view, which must come from fragment_template for the mapper to
    // pick this binding.
    return (FragmentTemplateBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_template);
  }
}

/*
 * Abstract data-binding class for activity_main_edit that exposes seven views, including two
 * nested bindings: searchView as a LayoutBinding and toolbar as a CustomToolbarBinding. The short
 * bind and inflate entry points supply DataBindingUtil's default component. The forms that take a
 * component delegate to ViewDataBinding with the layout id and cast the result to this type.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import info.myapp.allemailaccess.R;

public abstract class ActivityMainEditBinding extends ViewDataBinding {
  @NonNull
  public final TextView StaticTxt;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final RecyclerView listview;

  @NonNull
  public final LinearLayout llitem;

  /**
   * Nested binding rather than a view. The subclass passes null here when the layout has no view
   * in that slot, so callers may receive null.
   */
  @NonNull
  public final LayoutBinding searchView;

  @NonNull
  public final TextView title;

  /**
   * Also a nested binding. The subclass passes null when the toolbar view is absent.
   */
  @NonNull
  public final CustomToolbarBinding toolbar;

  /**
   * Arguments arrive in the order the subclass reads them from its bindings array, and each one is
   * stored unchanged.
   */
  protected ActivityMainEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView StaticTxt, CheckBox checkbox, RecyclerView listview, LinearLayout llitem,
      LayoutBinding searchView, TextView title, CustomToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.StaticTxt = StaticTxt;
    this.checkbox = checkbox;
    this.listview = listview;
    this.llitem = llitem;
    this.searchView = searchView;
    this.title = title;
    this.toolbar = toolbar;
  }

  public static ActivityMainEditBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMainEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityMainEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainEditBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts whatever binding the library returns for activity_main_edit, so the view must have
    // been inflated from that layout.
    return (ActivityMainEditBinding)bind(component, view, R.layout.activity_main_edit);
  }

  @Deprecated
  @NonNull
  public static ActivityMainEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root supplies layout parameters for the inflated view even when attachToRoot is
    // false.
    return (ActivityMainEditBinding)inflateInternal(inflater, R.layout.activity_main_edit, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityMainEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and attachToRoot false, so the returned root is detached and the caller must
    // attach it.
    return (ActivityMainEditBinding)inflateInternal(inflater, R.layout.activity_main_edit, null, false, component);
  }
}

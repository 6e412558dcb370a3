/*
 * Abstract data-binding class for activity_new_template. Its seven public fields cover the title
 * and content editors, the copy and save controls, the scrolling container and two nested bindings
 * for the ad area and the toolbar. Callers obtain an instance through the static bind or inflate
 * methods. The short forms supply DataBindingUtil's default component, and the long forms pass the
 * layout id to ViewDataBinding and cast the result.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

public abstract class ActivityNewTemplateBinding extends ViewDataBinding {
  /**
   * Nested binding for the ad area. The subclass passes null when that view is absent, so callers
   * may receive null.
   */
  @NonNull
  public final AdContainerBinding adView;

  @NonNull
  public final EditText contentEditText;

  @NonNull
  public final ImageView copyBtn;

  /**
   * Typed as a LinearLayout, so any click listener is attached to the layout itself.
   */
  @NonNull
  public final LinearLayout saveBtn;

  @NonNull
  public final ScrollView templateContainer;

  @NonNull
  public final EditText titleEditText;

  @NonNull
  public final CustomToolbarBinding toolbar;

  /**
   * Stores the views supplied by the subclass, in the order it reads them from its bindings array.
   */
  protected ActivityNewTemplateBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AdContainerBinding adView, EditText contentEditText, ImageView copyBtn,
      LinearLayout saveBtn, ScrollView templateContainer, EditText titleEditText,
      CustomToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adView = adView;
    this.contentEditText = contentEditText;
    this.copyBtn = copyBtn;
    this.saveBtn = saveBtn;
    this.templateContainer = templateContainer;
    this.titleEditText = titleEditText;
    this.toolbar = toolbar;
  }

  public static ActivityNewTemplateBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityNewTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityNewTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityNewTemplateBinding bind(@NonNull View view, @Nullable Object component) {
    // The library chooses the binding class from the layout id. The cast assumes the view came
    // from activity_new_template.
    return (ActivityNewTemplateBinding)bind(component, view, R.layout.activity_new_template);
  }

  @Deprecated
  @NonNull
  public static ActivityNewTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // A non-null root supplies layout parameters for the inflated view even when attachToRoot is
    // false.
    return (ActivityNewTemplateBinding)inflateInternal(inflater, R.layout.activity_new_template, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityNewTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so no parent layout parameters are applied and the returned root is
    // detached.
    return (ActivityNewTemplateBinding)inflateInternal(inflater, R.layout.activity_new_template, null, false, component);
  }
}

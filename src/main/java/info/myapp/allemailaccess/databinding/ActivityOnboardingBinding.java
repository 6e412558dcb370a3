/*
 * The binding for activity_onboarding: its four views with ids, the included providers layout
 * among them as a binding of its own. inflate and bind go through DataBindingUtil's default
 * component, which creates the concrete binding for this layout id; callers then read the fields
 * directly.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

/**
 * Data binding for activity_onboarding.xml; it has no variables.
 */
public abstract class ActivityOnboardingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivMenu;

  @NonNull
  public final LinearLayout callLogContactsTrigger;

  /**
   * A binding for the included layout, not a plain view, so its own views are reached through it.
   */
  @NonNull
  public final EmailProvidersShowcaseLayoutBinding itemProvidersLayout;

  @NonNull
  public final LinearLayout emailReminderLayout;

  protected ActivityOnboardingBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivMenu, LinearLayout callLogContactsTrigger, EmailProvidersShowcaseLayoutBinding itemProvidersLayout, LinearLayout emailReminderLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivMenu = ivMenu;
    this.callLogContactsTrigger = callLogContactsTrigger;
    this.itemProvidersLayout = itemProvidersLayout;
    this.emailReminderLayout = emailReminderLayout;
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    // With a null root and attachToRoot false, the layout comes back unattached; with a root and
    // true it is added to that root.
    return (ActivityOnboardingBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_onboarding, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityOnboardingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * view must be the root of an inflated activity_onboarding layout; the result is cast to this
   * type.
   */
  public static ActivityOnboardingBinding bind(@NonNull View view) {
    return (ActivityOnboardingBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_onboarding);
  }
}

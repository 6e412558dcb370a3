/*
 * View binding for the activity_main layout. bind looks up each required child by numeric id under
 * a CoordinatorLayout root, wraps the toolbar in a nested CustomToolbarBinding and stores every
 * view in a public final field. The inflate overloads inflate the layout without attaching it,
 * optionally add it to the parent and then call bind. The first view that cannot be found ends
 * binding with a NullPointerException naming that id's resource, so a partly filled binding is
 * never returned.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.myapp.allemailaccess.R;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot. The same object is also exposed through the coordinatorLayout field.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FrameLayout adContainer;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final LinearLayout navItemAbout;

  @NonNull
  public final LinearLayout navItemBackup;

  @NonNull
  public final LinearLayout navItemContacts;

  @NonNull
  public final LinearLayout navItemEvents;

  @NonNull
  public final LinearLayout navItemHelp;

  @NonNull
  public final LinearLayout navItemHome;

  @NonNull
  public final LinearLayout navItemLogout;

  @NonNull
  public final LinearLayout navItemRate;

  @NonNull
  public final LinearLayout navItemSettings;

  @NonNull
  public final LinearLayout navItemShare;

  @NonNull
  public final LinearLayout navItemSync;

  @NonNull
  public final TextView titleText;

  /**
   * Holds a nested binding for the toolbar rather than the raw toolbar view.
   */
  @NonNull
  public final CustomToolbarBinding toolbar;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null.
   */
  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull LinearLayout bottomLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull CustomToolbarBinding toolbar,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView titleText,
      @NonNull FrameLayout adContainer, @NonNull FrameLayout fragmentContainer,
      @NonNull LinearLayout navItemHome, @NonNull LinearLayout navItemEvents,
      @NonNull LinearLayout navItemContacts, @NonNull LinearLayout navItemSettings,
      @NonNull LinearLayout navItemHelp, @NonNull LinearLayout navItemAbout,
      @NonNull LinearLayout navItemShare, @NonNull LinearLayout navItemRate,
      @NonNull LinearLayout navItemLogout, @NonNull LinearLayout navItemSync,
      @NonNull LinearLayout navItemBackup, @NonNull ConstraintLayout contentContainer) {
    this.rootView = rootView;
    this.adContainer = adContainer;
    this.bottomLayout = bottomLayout;
    this.contentContainer = contentContainer;
    this.contentLayout = contentLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.navItemAbout = navItemAbout;
    this.navItemBackup = navItemBackup;
    this.navItemContacts = navItemContacts;
    this.navItemEvents = navItemEvents;
    this.navItemHelp = navItemHelp;
    this.navItemHome = navItemHome;
    this.navItemLogout = navItemLogout;
    this.navItemRate = navItemRate;
    this.navItemSettings = navItemSettings;
    this.navItemShare = navItemShare;
    this.navItemSync = navItemSync;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and attachToParent false: the returned root is detached, and the caller must add
    // getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflater returns the layout's own root rather than
    // the parent. Attaching is done separately below, which needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up. Once the labelled block is left, the error message
    // can then name exactly the view that was missing.
    int id;
    // Each lookup either continues or breaks out of this block. Only a complete set of views
    // reaches the return inside it.
    missingId: {
      id = 2131361861;
      // ViewBindings.findChildViewById searches the root's descendants for the id and returns null
      // when nothing matches, which triggers the break.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = 2131362117;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so bind throws ClassCastException if rootView is
      // not a CoordinatorLayout.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = 2131362351;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The found toolbar view is handed to CustomToolbarBinding.bind, and the resulting binding,
      // not the view, is kept.
      CustomToolbarBinding binding_toolbar = CustomToolbarBinding.bind(toolbar);

      id = 2131362433;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = 2131362438;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = 2131362559;
      FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = 2131362560;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // The navigation items are looked up one after another. The order only decides which missing
      // id is reported when several are absent; for example, if both the Home and Events items are
      // missing, the Home id is named.
      id = 2131362756;
      LinearLayout navItemHome = ViewBindings.findChildViewById(rootView, id);
      if (navItemHome == null) {
        break missingId;
      }

      id = 2131362757;
      LinearLayout navItemEvents = ViewBindings.findChildViewById(rootView, id);
      if (navItemEvents == null) {
        break missingId;
      }

      id = 2131362758;
      LinearLayout navItemContacts = ViewBindings.findChildViewById(rootView, id);
      if (navItemContacts == null) {
        break missingId;
      }

      id = 2131362759;
      LinearLayout navItemSettings = ViewBindings.findChildViewById(rootView, id);
      if (navItemSettings == null) {
        break missingId;
      }

      id = 2131362760;
      LinearLayout navItemHelp = ViewBindings.findChildViewById(rootView, id);
      if (navItemHelp == null) {
        break missingId;
      }

      id = 2131362761;
      LinearLayout navItemAbout = ViewBindings.findChildViewById(rootView, id);
      if (navItemAbout == null) {
        break missingId;
      }

      id = 2131362762;
      LinearLayout navItemShare = ViewBindings.findChildViewById(rootView, id);
      if (navItemShare == null) {
        break missingId;
      }

      id = 2131362763;
      LinearLayout navItemRate = ViewBindings.findChildViewById(rootView, id);
      if (navItemRate == null) {
        break missingId;
      }

      id = 2131362764;
      LinearLayout navItemLogout = ViewBindings.findChildViewById(rootView, id);
      if (navItemLogout == null) {
        break missingId;
      }

      id = 2131362765;
      LinearLayout navItemSync = ViewBindings.findChildViewById(rootView, id);
      if (navItemSync == null) {
        break missingId;
      }

      id = 2131362770;
      LinearLayout navItemBackup = ViewBindings.findChildViewById(rootView, id);
      if (navItemBackup == null) {
        break missingId;
      }

      id = 2131362779;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so the root field and coordinatorLayout refer
      // to the same object.
      return new ActivityMainBinding((CoordinatorLayout) rootView, contentLayout, bottomLayout,
          coordinatorLayout, binding_toolbar, drawerLayout, titleText, adContainer,
          fragmentContainer, navItemHome, navItemEvents, navItemContacts, navItemSettings,
          navItemHelp, navItemAbout, navItemShare, navItemRate, navItemLogout, navItemSync,
          navItemBackup, contentContainer);
    }
    // Reached only through a break. getResourceName turns the failing id into its resource name
    // for the message, and it throws Resources.NotFoundException if the id is unknown to the
    // resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

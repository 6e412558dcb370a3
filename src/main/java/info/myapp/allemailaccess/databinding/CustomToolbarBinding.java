/*
 * Wraps a Toolbar whose five required children are looked up by id and exposed as typed fields.
 * bind is the only way to build it. It searches for each child under the root, stops at the first
 * absent one and throws NullPointerException naming that id's resource; otherwise it casts the
 * root itself to Toolbar. The root is stored both as rootView, which getRoot returns, and as the
 * public toolbar field.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CustomToolbarBinding implements ViewBinding {
  @NonNull
  private final Toolbar rootView;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final ImageView logoView;

  @NonNull
  public final ImageView premiumIcon;

  @NonNull
  public final ImageView secondaryIcon;

  @NonNull
  public final TextView doneButton;

  @NonNull
  public final Toolbar toolbar;

  private CustomToolbarBinding(@NonNull Toolbar rootView, @NonNull TextView firstText,
      @NonNull ImageView logoView, @NonNull ImageView premiumIcon, @NonNull ImageView secondaryIcon,
      @NonNull TextView doneButton, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.firstText = firstText;
    this.logoView = logoView;
    this.premiumIcon = premiumIcon;
    this.secondaryIcon = secondaryIcon;
    this.doneButton = doneButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public Toolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomToolbarBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by name.
    int id;
    // id always holds the id of the lookup just tried, so after a break it names the view that was
    // not found. For example, if logoView is absent, the block exits holding the second id, and
    // premiumIcon is never searched.
    missingId: {
      id = 2131361994;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = 2131362618;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      id = 2131362774;
      ImageView premiumIcon = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon == null) {
        break missingId;
      }

      id = 2131363013;
      ImageView secondaryIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIcon == null) {
        break missingId;
      }

      id = 2131363127;
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // The root is cast only after all five children are found, so a root that is not a Toolbar
      // fails here with ClassCastException rather than with the missing-view error.
      Toolbar toolbar = (Toolbar) rootView;

      return new CustomToolbarBinding((Toolbar) rootView, firstText, logoView, premiumIcon,
          secondaryIcon, doneButton, toolbar);
    }
    // getResourceName turns the id left by the failed lookup into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

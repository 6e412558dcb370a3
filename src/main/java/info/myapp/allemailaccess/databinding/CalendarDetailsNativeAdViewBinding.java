/*
 * Binds an existing FrameLayout root by looking up two required children, a placeholder view and
 * an ad frame, and keeps them in final fields. bind searches for them in order and stops at the
 * first one that is missing. It then turns that id into its resource name for the error, so a
 * layout lacking either child fails at bind time rather than later.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.myapp.allemailaccess.R;

/**
 * View binding for the ad area of the event editor: a placeholder shown until the ad frame holds an ad.
 */
public final class CalendarDetailsNativeAdViewBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.view.View memelistNativeAdPlaceHolder;

  @NonNull
  public final android.widget.FrameLayout adFrame;

  private CalendarDetailsNativeAdViewBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.view.View memelistNativeAdPlaceHolder, @NonNull android.widget.FrameLayout adFrame) {
    this.rootView = rootView;
    this.memelistNativeAdPlaceHolder = memelistNativeAdPlaceHolder;
    this.adFrame = adFrame;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarDetailsNativeAdViewBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the error code below, with id
    // still holding the view that was not found.
    missingId: {
      id = R.id.memelist_native_ad_place_holder;
      android.view.View memelistNativeAdPlaceHolder = ViewBindings.findChildViewById(rootView, id);
      if (memelistNativeAdPlaceHolder == null) {
        break missingId;
      }

      id = R.id.ad_frame;
      // This lookup runs only after the placeholder was found. For example, if ad_frame is absent,
      // the exception names ad_frame, not the placeholder.
      android.widget.FrameLayout adFrame = ViewBindings.findChildViewById(rootView, id);
      if (adFrame == null) {
        break missingId;
      }

      // The root cast assumes the bound view is a FrameLayout; otherwise a ClassCastException is
      // thrown.
      return new CalendarDetailsNativeAdViewBinding((android.widget.FrameLayout) rootView, memelistNativeAdPlaceHolder, adFrame);
    }
    // getResourceName gives the package, type and entry name of the missing id, which makes the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

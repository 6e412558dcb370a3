/*
 * Binds an existing FrameLayout root by finding three required children: a LinearLayout ad root, a
 * progress indicator and a container for the ad. The lookups run in a fixed order, and the first
 * one that comes back null ends the search. Its id is then turned into a resource name and thrown.
 * When all three are found, they are stored in final fields along with the cast root.
 */
package info.myapp.allemailaccess.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import info.myapp.allemailaccess.R;

/**
 * View binding for the ad area of the day agenda: a loading indicator and the ad container.
 */
public final class CalendarNativeAdViewBinding implements ViewBinding {
  @NonNull
  private final android.widget.FrameLayout rootView;

  @NonNull
  public final android.widget.LinearLayout adRoot;

  @NonNull
  public final android.widget.ProgressBar adLoadingIndicator;

  @NonNull
  public final android.widget.FrameLayout adContainer;

  private CalendarNativeAdViewBinding(@NonNull android.widget.FrameLayout rootView, @NonNull android.widget.LinearLayout adRoot, @NonNull android.widget.ProgressBar adLoadingIndicator, @NonNull android.widget.FrameLayout adContainer) {
    this.rootView = rootView;
    this.adRoot = adRoot;
    this.adLoadingIndicator = adLoadingIndicator;
    this.adContainer = adContainer;
  }

  @Override
  @NonNull
  public android.widget.FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalendarNativeAdViewBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this block skips the return and lands on the error path, with id set to the
    // last child searched.
    missingId: {
      id = R.id.ad_root;
      // findChildViewById searches the root's descendants for the id. A view with the right id but
      // a different class fails the implicit cast with ClassCastException.
      android.widget.LinearLayout adRoot = ViewBindings.findChildViewById(rootView, id);
      if (adRoot == null) {
        break missingId;
      }

      id = R.id.ad_loading_indicator;
      android.widget.ProgressBar adLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (adLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.ad_container;
      // The container is checked last, so a layout missing both the indicator and the container
      // reports the indicator.
      android.widget.FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      return new CalendarNativeAdViewBinding((android.widget.FrameLayout) rootView, adRoot, adLoadingIndicator, adContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException signals a required view the layout lacks. The message ends with the
    // full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

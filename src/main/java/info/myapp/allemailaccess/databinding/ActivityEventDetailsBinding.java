/*
 * Abstract data-binding class for the activity_event_details layout that holds three view
 * references: the frame container, the back image and the toolbar row. The short bind and inflate
 * overloads pass DataBindingUtil's default component to the overloads that take a component. Those
 * overloads call ViewDataBinding's bind or inflateInternal with this layout's id and cast the
 * result to this type. The concrete subclass supplies the views through the protected constructor.
 */
package info.myapp.allemailaccess.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

public abstract class ActivityEventDetailsBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout eventDetailsFrameContainer;

  @NonNull
  public final ImageView eventDetailsImgBack;

  @NonNull
  public final LinearLayout eventDetailsLinToolbar;

  /**
   * _localFieldCount tells ViewDataBinding how many observable local fields it tracks. The view
   * arguments are stored as given, with no null checks.
   */
  protected ActivityEventDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout eventDetailsFrameContainer, ImageView eventDetailsImgBack,
      LinearLayout eventDetailsLinToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.eventDetailsFrameContainer = eventDetailsFrameContainer;
    this.eventDetailsImgBack = eventDetailsImgBack;
    this.eventDetailsLinToolbar = eventDetailsLinToolbar;
  }

  public static ActivityEventDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityEventDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEventDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library chooses the binding class from the layout id. The cast therefore assumes the
    // view was inflated from activity_event_details.
    return (ActivityEventDetailsBinding)bind(component, view, R.layout.activity_event_details);
  }

  @Deprecated
  @NonNull
  public static ActivityEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root may be null. When it is not null it supplies layout parameters for the inflated view,
    // even if attachToRoot is false.
    return (ActivityEventDetailsBinding)inflateInternal(inflater, R.layout.activity_event_details, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument inflate with no parent and attachToRoot false, so the caller must
    // add the returned root to a hierarchy itself.
    return (ActivityEventDetailsBinding)inflateInternal(inflater, R.layout.activity_event_details, null, false, component);
  }
}

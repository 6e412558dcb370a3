/*
 * Gives typed access to four views of R.layout.activity_overlay_guide, set once in the protected
 * constructor by a subclass. Each static bind or inflate overload ends in ViewDataBinding.bind or
 * inflateInternal with that layout id, and the result is cast to this type. The non-deprecated
 * overloads only add DataBindingUtil.getDefaultComponent() as the component.
 */
package com.calldorado.optin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.calldorado.optin.R;

/**
 * Binding for R.layout.activity_overlay_guide, holding the animation, the app icon, the app name and the overlay root.
 */
public abstract class ActivityOverlayGuideBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView animation;

  @NonNull
  public final AppCompatImageView appIcon;

  @NonNull
  public final TextView appName;

  @NonNull
  public final ConstraintLayout overlayRoot;

  /**
   * The fields are final, so a binding keeps the same view objects for its whole life.
   * _localFieldCount is passed through to the base class.
   */
  protected ActivityOverlayGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView animation, AppCompatImageView appIcon, TextView appName,
      ConstraintLayout overlayRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animation = animation;
    this.appIcon = appIcon;
    this.appName = appName;
    this.overlayRoot = overlayRoot;
  }

  /**
   * The view must be inflated from R.layout.activity_overlay_guide, otherwise the cast of the returned binding fails.
   */
  public static ActivityOverlayGuideBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true the new views are added to root, so root must then be non-null.
   */
  @NonNull
  public static ActivityOverlayGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityOverlayGuideBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed, so this type is only ever bound to R.layout.activity_overlay_guide.
    return (ActivityOverlayGuideBinding)bind(component, view, R.layout.activity_overlay_guide);
  }

  @Deprecated
  @NonNull
  public static ActivityOverlayGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are forwarded unchanged to inflateInternal.
    return (ActivityOverlayGuideBinding)inflateInternal(inflater, R.layout.activity_overlay_guide, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOverlayGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false) with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOverlayGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the inflated tree is returned on its own.
    return (ActivityOverlayGuideBinding)inflateInternal(inflater, R.layout.activity_overlay_guide, null, false, component);
  }
}

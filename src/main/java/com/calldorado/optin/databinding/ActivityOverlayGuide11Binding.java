/*
 * Gives typed access to eight views of R.layout.activity_overlay_guide_11 and keeps them in final
 * fields for the life of the binding. Every static entry point ends in ViewDataBinding.bind or
 * inflateInternal with the layout id fixed to R.layout.activity_overlay_guide_11, then casts the
 * result to this type. The shorter overloads only add DataBindingUtil.getDefaultComponent() as the
 * component. The concrete subclass finds the views and passes them to the protected constructor.
 */
package com.calldorado.optin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * Binding for the layout R.layout.activity_overlay_guide_11. Each public field is a view with an id in that layout, handed
 * in by the generated subclass and never reassigned.
 */
public abstract class ActivityOverlayGuide11Binding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView overlayGuideActivityAnimation;

  @NonNull
  public final TextView overlayGuideActivityTopTv;

  @NonNull
  public final AppCompatImageView overlayGuideAppIconBottom;

  @NonNull
  public final AppCompatImageView overlayGuideAppIconTop;

  @NonNull
  public final TextView overlayGuideAppNameBottom;

  @NonNull
  public final AppCompatImageView overlayGuideConstantAssetIv;

  @NonNull
  public final LinearLayout overlayGuideTopWrapperLl;

  @NonNull
  public final ConstraintLayout overlayRoot;

  /**
   * Receives the views the subclass has already found. _localFieldCount is the number of
   * observable fields the base class tracks, and ActivityOverlayGuide11BindingImpl passes 0 for
   * it.
   */
  protected ActivityOverlayGuide11Binding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView overlayGuideActivityAnimation, TextView overlayGuideActivityTopTv,
      AppCompatImageView overlayGuideAppIconBottom, AppCompatImageView overlayGuideAppIconTop,
      TextView overlayGuideAppNameBottom, AppCompatImageView overlayGuideConstantAssetIv,
      LinearLayout overlayGuideTopWrapperLl, ConstraintLayout overlayRoot) {
    super(_bindingComponent, _root, _localFieldCount);
    this.overlayGuideActivityAnimation = overlayGuideActivityAnimation;
    this.overlayGuideActivityTopTv = overlayGuideActivityTopTv;
    this.overlayGuideAppIconBottom = overlayGuideAppIconBottom;
    this.overlayGuideAppIconTop = overlayGuideAppIconTop;
    this.overlayGuideAppNameBottom = overlayGuideAppNameBottom;
    this.overlayGuideConstantAssetIv = overlayGuideConstantAssetIv;
    this.overlayGuideTopWrapperLl = overlayGuideTopWrapperLl;
    this.overlayRoot = overlayRoot;
  }

  /**
   * Binds an already inflated view using the default DataBindingComponent. The view must come from
   * R.layout.activity_overlay_guide_11, or the cast of the result fails.
   */
  public static ActivityOverlayGuide11Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates R.layout.activity_overlay_guide_11. When attachToRoot is true the new views are added to root, so root must
   * then be non-null.
   */
  @NonNull
  public static ActivityOverlayGuide11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Older overload that takes the component as a plain Object. bind(View) routes here with the
   * default component.
   */
  @Deprecated
  public static ActivityOverlayGuide11Binding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id is fixed, so callers cannot bind this type to any other layout.
    return (ActivityOverlayGuide11Binding)bind(component, view, R.layout.activity_overlay_guide_11);
  }

  @Deprecated
  @NonNull
  public static ActivityOverlayGuide11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot pass through unchanged. With attachToRoot false, root only supplies
    // layout params and the new views stay detached from it.
    return (ActivityOverlayGuide11Binding)inflateInternal(inflater, R.layout.activity_overlay_guide_11, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityOverlayGuide11Binding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false) with the default component. The inflated tree has no
    // parent and is not attached anywhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityOverlayGuide11Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attachToRoot false, the inflated views get no parent layout params and
    // come back unattached.
    return (ActivityOverlayGuide11Binding)inflateInternal(inflater, R.layout.activity_overlay_guide_11, null, false, component);
  }
}

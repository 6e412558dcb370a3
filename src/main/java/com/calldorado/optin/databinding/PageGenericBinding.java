/*
 * Gives typed access to the views of R.layout.page_generic: six Guidelines, three text views, a
 * button, an image, a StateProgressBar, a ScrollView, the ConstraintLayout root and a nested
 * binding for the included CCPA section. The protected constructor stores what a subclass
 * resolves. Each static overload ends in ViewDataBinding.bind or inflateInternal with
 * R.layout.page_generic and casts the result to this type. The non-deprecated overloads only add
 * DataBindingUtil.getDefaultComponent().
 */
package com.calldorado.optin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.calldorado.optin.R;
import com.calldorado.optin.progressbar.StateProgressBar;

/**
 * Data binding for R.layout.page_generic. The CCPA section is exposed as a nested CcpaCheckboxBinding rather
 * than as a raw view.
 */
public abstract class PageGenericBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final Guideline guideline14;

  @NonNull
  public final Guideline guideline15;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final TextView incHeaderTv;

  /**
   * This field is a view binding, not a view, so the switch and label of the CCPA section are
   * reached through it.
   */
  @NonNull
  public final CcpaCheckboxBinding optinGenericCcpaSectionInclude;

  @NonNull
  public final StateProgressBar optinProgressBar;

  @NonNull
  public final TextView optinThemeBodyContent;

  @NonNull
  public final TextView optinThemeBodyTitle;

  @NonNull
  public final Button optinThemeCtaBtn;

  @NonNull
  public final AppCompatImageView optinThemeImage;

  /**
   * In PageGenericBindingImpl this is the layout's root view, taken from slot 0.
   */
  @NonNull
  public final ConstraintLayout pageInfoContactsMl;

  @NonNull
  public final ScrollView sss;

  /**
   * The arguments arrive in the same order as the fields are declared. Every one of them is stored
   * as is.
   */
  protected PageGenericBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline, Guideline guideline14, Guideline guideline15, Guideline guideline2,
      Guideline guideline3, Guideline guideline4, TextView incHeaderTv,
      CcpaCheckboxBinding optinGenericCcpaSectionInclude, StateProgressBar optinProgressBar,
      TextView optinThemeBodyContent, TextView optinThemeBodyTitle, Button optinThemeCtaBtn,
      AppCompatImageView optinThemeImage, ConstraintLayout pageInfoContactsMl, ScrollView sss) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline = guideline;
    this.guideline14 = guideline14;
    this.guideline15 = guideline15;
    this.guideline2 = guideline2;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.incHeaderTv = incHeaderTv;
    this.optinGenericCcpaSectionInclude = optinGenericCcpaSectionInclude;
    this.optinProgressBar = optinProgressBar;
    this.optinThemeBodyContent = optinThemeBodyContent;
    this.optinThemeBodyTitle = optinThemeBodyTitle;
    this.optinThemeCtaBtn = optinThemeCtaBtn;
    this.optinThemeImage = optinThemeImage;
    this.pageInfoContactsMl = pageInfoContactsMl;
    this.sss = sss;
  }

  /**
   * The view must be inflated from R.layout.page_generic, otherwise the cast of the result fails.
   */
  public static PageGenericBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PageGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the new views are added to root, so root must then be non-null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Older overload that takes the component as a plain Object. bind(View) routes here with the
   * default component.
   */
  @Deprecated
  public static PageGenericBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed, so this type is only ever bound to R.layout.page_generic.
    return (PageGenericBinding)bind(component, view, R.layout.page_generic);
  }

  @Deprecated
  @NonNull
  public static PageGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // root and attachToRoot are forwarded unchanged to inflateInternal.
    return (PageGenericBinding)inflateInternal(inflater, R.layout.page_generic, root, attachToRoot, component);
  }

  @NonNull
  public static PageGenericBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false) with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PageGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attaching, the inflated tree is returned on its own.
    return (PageGenericBinding)inflateInternal(inflater, R.layout.page_generic, null, false, component);
  }
}

/*
 * Gives typed access to the full-screen-intent page: three text views, a button, an image, a
 * StateProgressBar and two Guidelines under a ConstraintLayout root. inflate creates the layout
 * and hands its root to bind. bind finds each child by id and builds the binding, or throws if any
 * child is absent. No state is kept beyond the final view references.
 */
package com.calldorado.optin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calldorado.optin.R;
import com.calldorado.optin.progressbar.StateProgressBar;

/**
 * View binding for R.layout.page_full_screen_intent. All eight child views are required.
 */
public final class PageFullScreenIntentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button ctaButton;

  @NonNull
  public final Guideline topGuideline;

  @NonNull
  public final AppCompatImageView iconImage;

  @NonNull
  public final Guideline bottomGuideline;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final StateProgressBar progressBar;

  @NonNull
  public final TextView subtitleText;

  /**
   * The parameter order differs from the field order. bind passes its arguments in this parameter
   * order.
   */
  private PageFullScreenIntentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button ctaButton, @NonNull Guideline topGuideline, @NonNull TextView subtitleText,
      @NonNull AppCompatImageView iconImage,@NonNull TextView footerText, @NonNull TextView titleText,
      @NonNull StateProgressBar progressBar, @NonNull Guideline bottomGuideline) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.topGuideline = topGuideline;
    this.subtitleText = subtitleText;
    this.iconImage = iconImage;
    this.bottomGuideline = bottomGuideline;
    this.footerText = footerText;
    this.titleText = titleText;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PageFullScreenIntentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root, which bind needs. With
    // true, the inflater would return the parent instead. The view is attached by hand afterwards.
    View root = inflater.inflate(R.layout.page_full_screen_intent, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageFullScreenIntentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Views are looked up in the order f, r, s, F, G, R, k0, l0. If several are missing, the
      // message names the first one in that order.
      id = R.id.f;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.r;
      Button ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      id = R.id.s;
      // Guidelines are views too, so they are found like any other child and are just as required.
      Guideline topGuideline = ViewBindings.findChildViewById(rootView, id);
      if (topGuideline == null) {
        break missingId;
      }

      id = R.id.F;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.G;
      AppCompatImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.R;
      StateProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.k0;
      Guideline bottomGuideline = ViewBindings.findChildViewById(rootView, id);
      if (bottomGuideline == null) {
        break missingId;
      }

      id = R.id.l0;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      // This cast requires the layout's top view to be a ConstraintLayout.
      return new PageFullScreenIntentBinding((ConstraintLayout) rootView, ctaButton, topGuideline,
          subtitleText, iconImage, footerText, titleText, progressBar , bottomGuideline);
    }
    // The id left over from the failed lookup is turned into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Abstract holder for the welcome page's views. The subclass finds each view and passes it to the
 * constructor exactly once, and because the fields are final they never change afterwards.
 */
package com.calldorado.optin.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding for R.layout.page_welcome: the welcome page's texts, links and accept button.
 */
public abstract class PageWelcomeBinding extends ViewDataBinding {
  /**
   * PageWelcomeBindingImpl binds the header from the view with id H.
   */
  public final TextView incHeaderTv;
  public final TextView content1Tv;
  public final TextView content22Tv;
  public final TextView content32Tv;
  public final TextView content4Tv;
  public final TextView contentMore1Tv;
  public final TextView contentMore2Tv;
  public final TextView legislation1Tv;
  public final TextView legislation2Tv;
  public final Button contentAcceptBtn;
  /**
   * PageWelcomeBindingImpl binds the theme image from the view with id V.
   */
  public final AppCompatImageView optinThemeImage;

  /**
   * Fields are assigned in parameter order, so the subclass must pass the views in exactly this
   * sequence. A view missing from the layout leaves its field null.
   */
  protected PageWelcomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView incHeaderTv, TextView content1Tv, TextView content22Tv, TextView content32Tv,
      TextView content4Tv, TextView contentMore1Tv, TextView contentMore2Tv,
      TextView legislation1Tv, TextView legislation2Tv, Button contentAcceptBtn,
      AppCompatImageView optinThemeImage) {
    // _localFieldCount is the number of observable fields that ViewDataBinding tracks; the
    // subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.incHeaderTv = incHeaderTv;
    this.content1Tv = content1Tv;
    this.content22Tv = content22Tv;
    this.content32Tv = content32Tv;
    this.content4Tv = content4Tv;
    this.contentMore1Tv = contentMore1Tv;
    this.contentMore2Tv = contentMore2Tv;
    this.legislation1Tv = legislation1Tv;
    this.legislation2Tv = legislation2Tv;
    this.contentAcceptBtn = contentAcceptBtn;
    this.optinThemeImage = optinThemeImage;
  }
}

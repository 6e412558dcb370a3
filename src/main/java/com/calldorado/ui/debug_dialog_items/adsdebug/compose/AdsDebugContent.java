/*
 * Packages every argument of AdsDebugComposables.showAdsSdkConfigDialog into one Function2 object
 * so that the dialog call can be repeated later. Invoking it with a Composer and an Integer
 * replays the call with the stored values, adding those two arguments at the end.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug.compose;

import androidx.compose.runtime.Composer;

import java.util.List;

import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class AdsDebugContent implements Function2 {
  /**
   * Values are only stored here; nothing is checked or called until invoke. $changed is kept as
   * changedFlags.
   */
  public AdsDebugContent(String adUnitId, String adType, String adNetwork, String status, boolean isEnabled, List items, AdLoadingType model, Function1 onItemClick, Function1 onRefresh, Function1 onToggle, Function1 onCopy, Function1 onReset, Function1 onFilter, Function0 onClose, int $changed, int defaultFlags) {
    this.adUnitId = adUnitId;
    this.adType = adType;
    this.adNetwork = adNetwork;
    this.status = status;
    this.isEnabled = isEnabled;
    this.items = items;
    this.model = model;
    this.onItemClick = onItemClick;
    this.onRefresh = onRefresh;
    this.onToggle = onToggle;
    this.onCopy = onCopy;
    this.onReset = onReset;
    this.onFilter = onFilter;
    this.onClose = onClose;
    this.changedFlags = $changed;
    this.defaultFlags = defaultFlags;
  }

  /**
   * p1 must be a Composer and p2 an Integer, or the casts throw ClassCastException; changedFlags
   * and defaultFlags are passed through unchanged and the dialog call's result is returned as is.
   */
  @Override
  public final Object invoke(Object p1, Object p2) {
    return AdsDebugComposables.showAdsSdkConfigDialog(this.adUnitId, this.adType, this.adNetwork, this.status, this.isEnabled, this.items, this.model, this.onItemClick, this.onRefresh, this.onToggle, this.onCopy, this.onReset, this.onFilter, this.onClose, this.changedFlags, this.defaultFlags, (Composer) p1, (Integer) p2);
  }

  public final String adUnitId;

  public final String adType;

  public final String adNetwork;

  public final String status;

  public final boolean isEnabled;

  /**
   * A raw List, so the element type is not checked when the items are handed to the dialog.
   */
  public final List items;

  public final AdLoadingType model;

  public final Function1 onItemClick;

  public final Function1 onRefresh;

  public final Function1 onToggle;

  public final Function1 onCopy;

  public final Function1 onReset;

  public final Function1 onFilter;

  public final Function0 onClose;

  public final int changedFlags;

  public final int defaultFlags;
}

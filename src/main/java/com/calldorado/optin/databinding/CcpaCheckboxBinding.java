/*
 * Wraps a switch and a text label that sit inside a ConstraintLayout root, using plain view
 * binding with no observable state. bind looks up each child by id in turn. It either returns a
 * binding holding the root and both children or throws a NullPointerException naming the first id
 * it could not find.
 */
package com.calldorado.optin.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calldorado.optin.R;

public final class CcpaCheckboxBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout containerLayout;

  @NonNull
  public final SwitchCompat checkboxSwitch;

  @NonNull
  public final TextView labelText;

  private CcpaCheckboxBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout containerLayout, @NonNull SwitchCompat checkboxSwitch,
      @NonNull TextView labelText) {
    this.rootView = rootView;
    this.containerLayout = containerLayout;
    this.checkboxSwitch = checkboxSwitch;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CcpaCheckboxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as containerLayout, so containerLayout and getRoot() return the
      // same view. A root that is not a ConstraintLayout fails this cast with ClassCastException.
      ConstraintLayout containerLayout = (ConstraintLayout) rootView;

      // id always holds the id currently being looked up, so after a break it names the missing
      // view.
      id = R.id.h;
      SwitchCompat checkboxSwitch = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSwitch == null) {
        break missingId;
      }

      id = R.id.i;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      return new CcpaCheckboxBinding((ConstraintLayout) rootView, containerLayout, checkboxSwitch,
          labelText);
    }
    // getResourceName turns the numeric id into its resource name, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

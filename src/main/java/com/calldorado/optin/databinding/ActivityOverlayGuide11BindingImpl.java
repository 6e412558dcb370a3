/*
 * Finds the eight id-tagged views of R.layout.activity_overlay_guide_11 plus its CardView root,
 * and keeps one dirty flag. The public constructor has mapBindings fill an array whose slots are
 * given by sViewsWithIds. The private constructor then reads the views out of that array by index.
 * Construction ends with invalidateAll, so one rebind is requested. executeBindings clears the
 * flag, and hasPendingBindings only reports that flag.
 */
package com.calldorado.optin.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.calldorado.optin.R;

/**
 * Concrete binding for R.layout.activity_overlay_guide_11. The layout declares no variables or expressions, so binding
 * only resets the dirty flag.
 */
public class ActivityOverlayGuide11BindingImpl extends ActivityOverlayGuide11Binding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. Slot 0 is taken by the root view, so
    // these ids fill slots 1 to 8.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.d0, 1);
    sViewsWithIds.put(R.id.c0, 2);
    sViewsWithIds.put(R.id.Z, 3);
    sViewsWithIds.put(R.id.X, 4);
    sViewsWithIds.put(R.id.Y, 5);
    sViewsWithIds.put(R.id.a0, 6);
    sViewsWithIds.put(R.id.b0, 7);
    // Slot 8 is cast to LottieAnimationView for overlayGuideActivityAnimation. A slot number
    // changed here without the matching index in the constructor breaks that cast.
    sViewsWithIds.put(R.id.W, 8);
  }

  @NonNull
  private final CardView rootCardView;

  private long mDirtyFlags = -1L;

  public ActivityOverlayGuide11BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull
      View root) {
    // The array size of 9 is the root in slot 0 plus the eight mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivityOverlayGuide11BindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.airbnb.lottie.LottieAnimationView) bindings[8]
        , (android.widget.TextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
        , (android.widget.LinearLayout) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        );
    // The layout's root is the CardView in slot 0. It is kept here privately because the base
    // class has no field for it.
    this.rootCardView = (androidx.cardview.widget.CardView) bindings[0];
    this.rootCardView.setTag(null);
    // Records this binding on root so that the binding can be looked up from that view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Any nonzero value means a rebind is pending. Only bit 1 is used because the layout has no
      // variables.
      mDirtyFlags = 1L;
    }
    // Called after the lock is released, so the rebind request is made without holding the
    // binding's monitor.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing is bound, so executing only marks the binding clean. hasPendingBindings then
      // returns false until invalidateAll runs again.
      mDirtyFlags = 0;
    }
  }
}

/*
 * Finds the four id-tagged views of R.layout.activity_overlay_guide plus its FrameLayout root, and
 * tracks one dirty flag. mapBindings fills a five-slot array, and the private constructor casts
 * each slot into the base class fields. Construction requests a rebind through invalidateAll.
 * executeBindings only clears the flag, since nothing is bound.
 */
package com.calldorado.optin.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.calldorado.optin.R;

/**
 * Concrete binding for R.layout.activity_overlay_guide. It has no bound expressions, so executeBindings only clears the
 * dirty flag.
 */
public class ActivityOverlayGuideBindingImpl extends ActivityOverlayGuideBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // The constructor reads these slots back: 1 is the ConstraintLayout, 2 the image, 3 the text
    // view and 4 the animation.
    sViewsWithIds.put(R.id.d0, 1);
    sViewsWithIds.put(R.id.b, 2);
    sViewsWithIds.put(R.id.c, 3);
    sViewsWithIds.put(R.id.a, 4);
  }

  @NonNull
  private final FrameLayout rootFrameLayout;

  private long mDirtyFlags = -1L;

  public ActivityOverlayGuideBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull
      View root) {
    // The array has 5 slots: the FrameLayout root in slot 0 and four ids in slots 1 to 4.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ActivityOverlayGuideBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (com.airbnb.lottie.LottieAnimationView) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        );
    // Slot 0 is the layout's root. It is kept privately because no public field exposes it.
    this.rootFrameLayout = (android.widget.FrameLayout) bindings[0];
    this.rootFrameLayout.setTag(null);
    // Records this binding on root so that the binding can be looked up from that view later.
    setRootTag(root);
    // Puts mDirtyFlags at 1, so a new binding reports pending bindings until executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // A nonzero value marks a rebind as pending. Only bit 1 is used.
      mDirtyFlags = 1L;
    }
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
      // This is cleared under the same lock that hasPendingBindings reads it with, so both see a
      // consistent value.
      mDirtyFlags = 0;
    }
  }
}

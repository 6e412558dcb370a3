/*
 * Finds the fourteen id-tagged views of R.layout.page_generic plus its root, and tracks one dirty
 * flag. mapBindings fills a fifteen-slot array, and the private constructor casts each slot into
 * the base class fields. The CCPA slot instead goes through CcpaCheckboxBinding.bind, which looks
 * up that section's own children. Construction requests a rebind through invalidateAll.
 * executeBindings only clears the flag.
 */
package com.calldorado.optin.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.optin.R;
import com.calldorado.optin.progressbar.StateProgressBar;

/**
 * Concrete binding for R.layout.page_generic. With no variables, binding only clears the dirty flag.
 */
public class PageGenericBindingImpl extends PageGenericBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 1 is not cast to a view type. It is handed to CcpaCheckboxBinding.bind, so that view
    // must be a ConstraintLayout holding ids h and i, or bind throws.
    sViewsWithIds.put(R.id.Q, 1);
    sViewsWithIds.put(R.id.H, 2);
    sViewsWithIds.put(R.id.R, 3);
    sViewsWithIds.put(R.id.V, 4);
    sViewsWithIds.put(R.id.T, 5);
    sViewsWithIds.put(R.id.U, 6);
    sViewsWithIds.put(R.id.w, 7);
    sViewsWithIds.put(R.id.z, 8);
    sViewsWithIds.put(R.id.A, 9);
    sViewsWithIds.put(R.id.B, 10);
    sViewsWithIds.put(R.id.x, 11);
    sViewsWithIds.put(R.id.y, 12);
    sViewsWithIds.put(R.id.j0, 13);
    sViewsWithIds.put(R.id.S, 14);
  }

  private long mDirtyFlags = -1L;

  public PageGenericBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has 15 slots: the root in slot 0 and fourteen ids in slots 1 to 14.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private PageGenericBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 0, the root, becomes pageInfoContactsMl, so unlike the other Impl classes there is no
    // separate private root field. The arguments follow the base constructor's order, not slot
    // order.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.Guideline) bindings[7]
        , (androidx.constraintlayout.widget.Guideline) bindings[11]
        , (androidx.constraintlayout.widget.Guideline) bindings[12]
        , (androidx.constraintlayout.widget.Guideline) bindings[8]
        , (androidx.constraintlayout.widget.Guideline) bindings[9]
        , (androidx.constraintlayout.widget.Guideline) bindings[10]
        , (android.widget.TextView) bindings[2]
        , (bindings[1] != null) ? com.calldorado.optin.databinding.CcpaCheckboxBinding.bind((android.view.View) bindings[1]) : null
        , (com.calldorado.optin.progressbar.StateProgressBar) bindings[3]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[5]
        , (android.widget.Button) bindings[6]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ScrollView) bindings[13]
        );
    // pageInfoContactsMl is the root, so its tag is the one cleared here.
    this.pageInfoContactsMl.setTag(null);
    // Records this binding on root so that the binding can be looked up from that view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // A nonzero value marks a rebind as pending. Only bit 1 is used because there are no
      // variables.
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
      // Clearing the flag is the whole of binding here. hasPendingBindings returns false until
      // invalidateAll runs again.
      mDirtyFlags = 0;
    }
  }
}

/*
 * Completes the dialog binding. With an empty id table and a one-slot array, only the root is
 * mapped. The constructor clears the root's tag, stores the binding on it and marks it dirty. The
 * single flag is set by invalidateAll and cleared by executeBindings, which updates no view.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import info.myapp.allemailaccess.R;

/**
 * Binding for reminder_feature_added_dialog.xml with 1 view slots and no variables; slot 0 is the tagged root.
 */
public class ReminderFeatureAddedDialogBindingImpl extends ReminderFeatureAddedDialogBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Empty, because the dialog maps no child view.
    sViewsWithIds = new SparseIntArray();
  }

  private long mDirtyFlags = -1L;

  public ReminderFeatureAddedDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // One slot, for the root only.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
  }

  private ReminderFeatureAddedDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    ((android.view.View) bindings[0]).setTag(null);
    setRootTag(root);
    // Requests the first rebind, which only clears the flag.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      // Read under the same lock that invalidateAll and executeBindings take.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Every variable id is rejected, and nothing is stored.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}

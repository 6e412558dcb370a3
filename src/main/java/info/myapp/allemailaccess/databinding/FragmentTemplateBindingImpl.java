/*
 * Builds the template screen binding from an inflated tree. The static table puts
 * add_template_layout at slot 1 and template_list_view at slot 2. The constructor casts those
 * slots into the parent's fields and untags the root at slot 0. The dirty flag starts fully set,
 * drops to 0x1 in the constructor and clears in executeBindings, which writes no view.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

public class FragmentTemplateBindingImpl extends FragmentTemplateBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers must match the indexes read in the private constructor.
    sViewsWithIds.put(R.id.add_template_layout, 1);
    sViewsWithIds.put(R.id.template_list_view, 2);
  }
  @NonNull
  private final android.widget.LinearLayout mboundView0;
  private long mDirtyFlags = -1;

  public FragmentTemplateBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 3 is the root plus the two mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private FragmentTemplateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields means onFieldChange is never reached for an observable.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[1]
        , (androidx.recyclerview.widget.RecyclerView) bindings[2]
        );
    // Kept as a field, although only the root's tag is changed here.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Called last, after every view field is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Nothing is stored; true is returned for any id.
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing under the lock keeps hasPendingBindings consistent with a concurrent
      // invalidateAll.
      mDirtyFlags = 0;
    }
  }
}

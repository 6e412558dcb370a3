/*
 * Maps the month page layout onto the parent's fields. The static table assigns slots in week
 * order, Sunday 1 to Saturday 7 and the grid 8. The constructor reorders those slots to match the
 * parent's alphabetical parameters. Only a dirty flag is kept: invalidateAll sets it and requests
 * a rebind, and executeBindings clears it without touching any view.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

/**
 * Layout with no variables or expressions: binding only clears its dirty flag.
 */
public class FragmentCalendarPagerBindingImpl extends FragmentCalendarPagerBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * -1 marks every bit dirty until the constructor's invalidateAll narrows it to the single flag
   * 0x1.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  static {
    sIncludes = null;
    // Slot numbers follow the week, so sunday_tv is 1 and saturday_tv is 7; slot 0 is left for the
    // root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sunday_tv, 1);
    sViewsWithIds.put(R.id.monday_tv, 2);
    sViewsWithIds.put(R.id.tuesday_tv, 3);
    sViewsWithIds.put(R.id.wednesday_tv, 4);
    sViewsWithIds.put(R.id.thursday_tv, 5);
    sViewsWithIds.put(R.id.friday_tv, 6);
    sViewsWithIds.put(R.id.saturday_tv, 7);
    sViewsWithIds.put(R.id.calendar_grid_view, 8);
  }

  public FragmentCalendarPagerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Size 9 is the root slot plus eight mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private FragmentCalendarPagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Parent order differs from slot order. fridayTv receives bindings[6] because friday_tv was
    // put at slot 6, and sundayTv receives bindings[1].
    super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Removes the root's layout tag once mapping is done.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after all fields are set, so a rebind never sees a half-built binding.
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
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Clearing the flag makes hasPendingBindings report false until the next invalidateAll.
      mDirtyFlags = 0;
    }
  }
}

/*
 * Concrete binding for activity_main_edit, a layout with no variables. The constructor maps the
 * layout into a nine-slot array and wraps slots 2 and 3 in their nested bindings. It passes the
 * remaining named views to the base constructor and keeps the two containers in slots 0 and 1,
 * which have no public fields. The dirty-flag methods only track whether a rebind is pending;
 * executeBindings has nothing to bind and just clears the flag.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import info.myapp.allemailaccess.R;

public class ActivityMainEditBindingImpl extends ActivityMainEditBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Set to -1 so every bit reads dirty until the constructor's invalidateAll sets it to 0x1.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Kept only so its tag can be cleared. It has no id in sViewsWithIds and no public field.
   */
  @NonNull
  private final RelativeLayout mboundView1;

  static {
    sIncludes = null;
    // The ids map to array slots 2 to 8. Slots 0 and 1 are the root and the RelativeLayout held
    // above.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.searchView, 3);
    sViewsWithIds.put(R.id.StaticTxt, 4);
    sViewsWithIds.put(R.id.llitem, 5);
    sViewsWithIds.put(R.id.title, 6);
    sViewsWithIds.put(R.id.checkbox, 7);
    sViewsWithIds.put(R.id.listview, 8);
  }

  public ActivityMainEditBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array size is 9: slots 0 and 1 plus the seven ids in the table. For example, checkbox
    // lands in slot 7.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }

  private ActivityMainEditBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A nested binding is built only when its view was found; otherwise null is passed, so
    // searchView and toolbar can be null.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[4]
        , (android.widget.CheckBox) bindings[7]
        , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        , (android.widget.LinearLayout) bindings[5]
        , bindings[3] != null ? LayoutBinding.bind((android.view.View) bindings[3]) : null
        , (android.widget.TextView) bindings[6]
        , bindings[2] != null ? CustomToolbarBinding.bind((android.view.View) bindings[2]) : null
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The tags on the views in slots 0 and 1 are cleared before setRootTag stores this binding on
    // the root.
    this.mboundView0.setTag(null);
    this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and, through requestRebind, schedules the first executeBindings.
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
        // True from construction until executeBindings runs, and true again after each
        // invalidateAll.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The layout has no variables, so the value is ignored and true is returned for any id.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The local field count is 0, so no field change ever calls for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}

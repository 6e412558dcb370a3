/*
 * Concrete binding for activity_new_template, a layout with no variables. The constructor maps
 * views into an eight-slot array, wraps the ad and toolbar slots in nested bindings, passes the
 * rest to the base constructor and keeps the root LinearLayout from slot 0. The dirty flag only
 * records that a rebind is pending; executeBindings binds nothing and just clears it.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

public class ActivityNewTemplateBindingImpl extends ActivityNewTemplateBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  /**
   * Initialised to -1 so every bit reads dirty until the constructor's invalidateAll sets it to
   * 0x1.
   */
  private long mDirtyFlags = -1L;

  @NonNull
  private final LinearLayout mboundView0;

  static {
    sIncludes = null;
    // The seven ids fill slots 1 to 7. The root has no entry and takes slot 0.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.adView, 2);
    sViewsWithIds.put(R.id.template_container, 3);
    sViewsWithIds.put(R.id.titleEditText, 4);
    sViewsWithIds.put(R.id.contentEditText, 5);
    sViewsWithIds.put(R.id.copyBtn, 6);
    sViewsWithIds.put(R.id.saveBtn, 7);
  }

  public ActivityNewTemplateBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The array size is 8: the root plus seven ids. For example, contentEditText lands in slot 5
    // and is passed as the second view argument.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }

  private ActivityNewTemplateBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The nested bindings for slots 2 and 1 are built only if those views were found; otherwise
    // adView or toolbar is null.
    super(bindingComponent, root, 0
        , bindings[2] != null ? AdContainerBinding.bind((android.view.View) bindings[2]) : null
        , (android.widget.EditText) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.ScrollView) bindings[3]
        , (android.widget.EditText) bindings[4]
        , bindings[1] != null ? CustomToolbarBinding.bind((android.view.View) bindings[1]) : null
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's tag is cleared before setRootTag records this binding on it, and invalidateAll
    // then requests the first rebind.
    this.mboundView0.setTag(null);
    setRootTag(root);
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
    // The layout has no variables, so any id reports success and the value is dropped.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so a field change never triggers a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    // Nothing is bound. Clearing the flag under the lock is what makes hasPendingBindings return
    // false.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}

/*
 * Concrete binding for activity_onboarding. sViewsWithIds maps each view id to a slot, mapBindings
 * fills a five-slot array with the root at 0, and the constructor hands slots 1 to 4 to the
 * parent's fields. With no variables, a rebind only clears mDirtyFlags.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import info.myapp.allemailaccess.R;

/**
 * Binding for activity_onboarding.xml with 5 view slots and no variables; slot 0 is the tagged root.
 */
public class ActivityOnboardingBindingImpl extends ActivityOnboardingBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.ivMenu, 1);
    sViewsWithIds.put(R.id.callLogContactsTrigger, 2);
    sViewsWithIds.put(R.id.itemProvidersLayout, 3);
    sViewsWithIds.put(R.id.emailReminderLayout, 4);
  }

  /**
   * One bit: 1 after invalidateAll means a bind is pending, and 0 once executeBindings has run.
   */
  private long mDirtyFlags = -1L;

  public ActivityOnboardingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 5 is the slot count: the root plus four views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ActivityOnboardingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.LinearLayout) bindings[2]
        , bindings[3] != null ? EmailProvidersShowcaseLayoutBinding.bind((android.view.View) bindings[3]) : null
        , (android.widget.LinearLayout) bindings[4]
        );
    ((android.view.View) bindings[0]).setTag(null);
    // Stores this binding on the root view, so a later bind of the same view finds it.
    setRootTag(root);
    // Marks everything dirty and schedules executeBindings.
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
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Returns false for every id, as the layout declares no variables.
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

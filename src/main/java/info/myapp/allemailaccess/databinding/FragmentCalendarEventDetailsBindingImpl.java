/*
 * Binds the calendar event details screen. The constructor walks the inflated tree once, collects
 * eleven views into slots by id and passes them to the parent's fields, wrapping the ad view in
 * its own binding. There are no variables or observed fields, so the dirty flag is the only state.
 * invalidateAll sets the flag and schedules a rebind, executeBindings clears it, and
 * hasPendingBindings reads it, all under the same lock.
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
public class FragmentCalendarEventDetailsBindingImpl extends FragmentCalendarEventDetailsBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  private long mDirtyFlags = -1L;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. Slot 0 is kept for the root, so the ids
    // take slots 1 to 10.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.event_tile_tv, 1);
    sViewsWithIds.put(R.id.date_cl, 2);
    sViewsWithIds.put(R.id.event_date_time_tv, 3);
    sViewsWithIds.put(R.id.time_picker_cl, 4);
    sViewsWithIds.put(R.id.calendar_event_time_tv, 5);
    sViewsWithIds.put(R.id.calendar_description_et, 6);
    sViewsWithIds.put(R.id.ad_ad_view, 7);
    sViewsWithIds.put(R.id.calendar_btn_cancel, 8);
    sViewsWithIds.put(R.id.calendar_btn_cancel_without_change, 9);
    sViewsWithIds.put(R.id.calendar_btn_save, 10);
  }

  public FragmentCalendarEventDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array size is 11: the root in slot 0 plus the ten mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }

  private FragmentCalendarEventDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of zero means nothing is observed. The parent takes views in its own
    // parameter order, so the slots are passed out of numeric order; for example, slot 1
    // (event_tile_tv) is cast to EditText and passed ninth. Slot 7 is wrapped by
    // CalendarDetailsNativeAdViewBinding.bind and stays null if mapBindings found no view with
    // ad_ad_view.
    super(bindingComponent, root, 0
        , (bindings[7] != null) ? CalendarDetailsNativeAdViewBinding.bind((View) bindings[7]) : null
        , (android.widget.Button) bindings[8]
        , (android.widget.Button) bindings[9]
        , (android.widget.Button) bindings[10]
        , (android.widget.EditText) bindings[6]
        , (android.widget.TextView) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.EditText) bindings[1]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the layout tag that mapBindings used to recognise the root, so the tree is not mapped
    // as a binding root again.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Must come last, after every field is assigned, because it schedules executeBindings.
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
      mDirtyFlags = 0;
    }
  }
}

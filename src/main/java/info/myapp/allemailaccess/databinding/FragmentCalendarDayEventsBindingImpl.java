/*
 * Concrete binding for the day agenda. Its id map places the month title, grid text, ad view,
 * event list and add button in slots 1 to 5, and mapBindings fills a six-slot array with the root
 * LinearLayout in slot 0. The constructor converts slot 3 into a CalendarNativeAdViewBinding and
 * passes all slots to the base class in its parameter order. It then keeps and untags the root,
 * registers itself and sets the dirty flag. Rebinding only clears that flag.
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
public class FragmentCalendarDayEventsBindingImpl extends FragmentCalendarDayEventsBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  private long mDirtyFlags = -1L;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.calendar_day_events_tv_month, 1);
    sViewsWithIds.put(R.id.calendar_day_events_img_display_calendar_grid, 2);
    // Slot 3 is not a plain view field. The constructor binds it as a CalendarNativeAdViewBinding,
    // so the view with this id must contain the three children that binding requires.
    sViewsWithIds.put(R.id.ad_ad_view, 3);
    sViewsWithIds.put(R.id.calendar_day_event_recycler, 4);
    sViewsWithIds.put(R.id.add_event_button, 5);
  }

  public FragmentCalendarDayEventsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has 6 slots: the root plus five mapped ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private FragmentCalendarDayEventsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's order, not the slot order; for example, the add
    // button is slot 5 but is passed second. When slot 3 is empty, adAdView gets null. Otherwise
    // CalendarNativeAdViewBinding.bind throws if one of its three children is missing.
    super(bindingComponent, root, 0
        , (bindings[3] != null) ? CalendarNativeAdViewBinding.bind((View) bindings[3]) : null
        , (android.widget.Button) bindings[5]
        , (androidx.recyclerview.widget.RecyclerView) bindings[4]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // The root's marker tag is removed once mapping is done, before setRootTag links this binding
    // to root.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only flag, and any invalidation sets it.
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

/*
 * Builds the concrete AddReminderFragmentBinding by mapping the inflated view tree once into a
 * 23-slot array and passing the slots to the superclass. sViewsWithIds pairs each view id with a
 * slot index, and the root NestedScrollView takes slot 0. The constructor casts each slot to the
 * type the matching superclass field expects. No variable is stored and no field is observed, so
 * the only changing state is mDirtyFlags: invalidateAll sets it, hasPendingBindings reads it and
 * executeBindings clears it, each under the instance lock.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import info.myapp.allemailaccess.reminder.MapViewInScrollView;

public class AddReminderFragmentBindingImpl extends AddReminderFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to its slot in the bindings array. Slots 1 to 22 are filled
        // this way, and slot 0 is left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362065, 1);
        sViewsWithIds.put(2131363241, 2);
        sViewsWithIds.put(2131363111, 3);
        sViewsWithIds.put(2131363245, 4);
        sViewsWithIds.put(2131362447, 5);
        sViewsWithIds.put(2131363234, 6);
        sViewsWithIds.put(2131362445, 7);
        sViewsWithIds.put(2131363240, 8);
        sViewsWithIds.put(2131363097, 9);
        sViewsWithIds.put(2131362781, 10);
        sViewsWithIds.put(2131362528, 11);
        sViewsWithIds.put(2131362660, 12);
        sViewsWithIds.put(2131362753, 13);
        sViewsWithIds.put(2131362086, 14);
        sViewsWithIds.put(2131362090, 15);
        sViewsWithIds.put(2131362747, 16);
        sViewsWithIds.put(2131363246, 17);
        sViewsWithIds.put(2131362661, 18);
        sViewsWithIds.put(2131362745, 19);
        sViewsWithIds.put(2131362746, 20);
        sViewsWithIds.put(2131362085, 21);
        sViewsWithIds.put(2131362655, 22);
    }
    /**
     * Starts at -1, with every bit set, so the binding reports pending work even before the
     * constructor's invalidateAll runs.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final NestedScrollView mboundView0;

    public AddReminderFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 23 is the array length: slot 0 for the root plus the 22 slots listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    private AddReminderFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked. The slot order here must match the
        // superclass parameter order; for example, slot 21 becomes buttonCopy and slot 14 becomes
        // buttonDelete.
        super(bindingComponent, root, 0
            , (CardView) bindings[1]
            , (TextView) bindings[21]
            , (TextView) bindings[14]
            , (TextView) bindings[15]
            , (EditText) bindings[7]
            , (EditText) bindings[5]
            , (FloatingActionButton) bindings[11]
            , (ImageView) bindings[22]
            , (ToggleButton) bindings[12]
            , (ImageView) bindings[18]
            , (LinearLayout) bindings[19]
            , (LinearLayout) bindings[20]
            , (LinearLayout) bindings[16]
            , (ListView) bindings[13]
            , (MapViewInScrollView) bindings[10]
            , (SearchView) bindings[9]
            , (View) bindings[3]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[17]
            );
        this.mboundView0 = (NestedScrollView) bindings[0];
        // Clears the root's tag now that mapping has read it.
        this.mboundView0.setTag(null);
        // Records this binding on the root view so the runtime can return it for that view later.
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value means work is pending. The lock keeps this write consistent
                // with the read in hasPendingBindings and the reset in executeBindings.
                mDirtyFlags = 0x1L;
        }
        // Asks ViewDataBinding to run executeBindings later rather than at once.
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

    /**
     * Updates no view and only resets the flags, so hasPendingBindings returns false until
     * invalidateAll runs again.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

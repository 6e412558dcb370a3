/*
 * Builds the reminder screen binding from an inflated tree. The static table puts the add image,
 * list and two texts at slots 1 to 4 in field order. The constructor therefore passes bindings[1]
 * through bindings[4] straight to the parent, and keeps slot 0 as the ConstraintLayout root.
 * Binding keeps only a dirty flag: it is set when invalidated and cleared when executed.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import info.myapp.allemailaccess.R;

/**
 * Layout with no binding expressions: the views are reached only through the parent's fields.
 */
public class ReminderFragmentBindingImpl extends ReminderFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The slot order matches the parent's constructor parameters, so no reordering is needed.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.imageAddReminder, 1);
        sViewsWithIds.put(R.id.rvReminder, 2);
        sViewsWithIds.put(R.id.textEmptyMsg, 3);
        sViewsWithIds.put(R.id.textEmptySubMsg, 4);
    }
    /**
     * -1 means every bit is dirty until the constructor's invalidateAll sets it to 0x1.
     */
    private long mDirtyFlags = -1;
    @NonNull
    private final ConstraintLayout mboundView0;

    public ReminderFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Size 5 is the root plus four ids; no included layouts are passed.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ReminderFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable is registered, so onFieldChange always
        // returns false.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (RecyclerView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the root's layout tag now that mapping is complete.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Must follow the field assignments, because it schedules executeBindings.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and true is returned for every id.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flag is reset; no view changes here.
            mDirtyFlags = 0;
        }
    }
}

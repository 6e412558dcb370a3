/*
 * Builds the concrete DialogSelectEmailBinding from a seven-slot mapping of the dialog, with the
 * root ConstraintLayout at slot 0 and six views at slots 1 to 6. It accepts a SelectEmailViewModel
 * as its one variable: setVariable routes the matching id to setViewModel, which stores the model
 * in mViewModel, and reports any other id as not set. executeBindings only clears mDirtyFlags, and
 * no view is updated from the model in this class.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import info.myapp.allemailaccess.reminder.screens.select_email.SelectEmailViewModel;

public class DialogSelectEmailBindingImpl extends DialogSelectEmailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * Starts at -1 so work is pending until the constructor's invalidateAll sets it to 0x2.
     */
    private long mDirtyFlags = -1;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131363248, 1);
        sViewsWithIds.put(2131363293, 2);
        sViewsWithIds.put(2131363034, 3);
        sViewsWithIds.put(2131362064, 4);
        sViewsWithIds.put(2131363242, 5);
        sViewsWithIds.put(2131363233, 6);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public DialogSelectEmailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the root slot plus the six mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private DialogSelectEmailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 4 and 2 are passed as plain View and slot 3 as RecyclerView; the order must match
        // the superclass parameters.
        super(bindingComponent, root, 0
            , (View) bindings[4]
            , (RecyclerView) bindings[3]
            , (TextView) bindings[6]
            , (TextView) bindings[5]
            , (TextView) bindings[1]
            , (View) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets bit 0x2 rather than 0x1. hasPendingBindings only checks for a nonzero
                // value, so either bit makes it return true.
                mDirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // 4 is the binding id of the viewModel variable
        if (4 == variableId) {
            setViewModel((SelectEmailViewModel) variable);
        }
        else {
            // Returning false tells the caller that this id is not a variable of this layout.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable SelectEmailViewModel ViewModel) {
        // Stores the model in the inherited mViewModel field without changing mDirtyFlags or
        // requesting a rebind.
        this.mViewModel = ViewModel;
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

/*
 * Concrete binding for the email row. A static id map sends the icon, radio button and title to
 * slots 1 to 3, and mapBindings fills a four-slot array whose slot 0 is the root ConstraintLayout.
 * The constructor hands the slots to the base class, clears the root's layout tag, registers the
 * binding on the root and marks it dirty. The layout has no expressions, so a rebind does nothing
 * but clear the dirty flag.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import info.myapp.allemailaccess.R;

/**
 * Layout with no binding expressions; the root row is the constraintLayout field.
 */
public class AdapterSelectEmailBindingImpl extends AdapterSelectEmailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings creates no child bindings.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These slot numbers must match the casts in the private constructor. For example,
        // R.id.radioButton goes to slot 2, which is cast to RadioButton. Changing one without the
        // other gives a ClassCastException or hands over the wrong view.
        sViewsWithIds.put(R.id.imageIcon, 1);
        sViewsWithIds.put(R.id.radioButton, 2);
        sViewsWithIds.put(R.id.textTitle, 3);
    }
    private long mDirtyFlags = -1;

    public AdapterSelectEmailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count is 4: the root plus the three mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AdapterSelectEmailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The binding has 0 local observable fields, so no field changes are tracked.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[1]
            , (RadioButton) bindings[2]
            , (TextView) bindings[3]
            );
        // The layout tag is removed once mapping has used it. setRootTag then stores this binding
        // on root.
        this.constraintLayout.setTag(null);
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id and value are accepted, but nothing is stored, since the layout declares no
        // variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to push to the views. Clearing the flag ends the pass and makes
            // hasPendingBindings return false.
            mDirtyFlags = 0;
        }
    }
}

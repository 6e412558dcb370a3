/*
 * Builds the concrete AttachmentListItemBinding from a 5-slot mapping of the inflated row: slot 0
 * is the root LinearLayout, and slots 1 to 4 come from sViewsWithIds. No variable is stored and no
 * field is observed, so mDirtyFlags alone tracks pending work. invalidateAll sets it and requests
 * a rebind, and executeBindings clears it.
 */
package info.myapp.allemailaccess.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class AttachmentListItemBindingImpl extends AttachmentListItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(2131362021, 1);
        sViewsWithIds.put(2131362023, 2);
        sViewsWithIds.put(2131362019, 3);
        sViewsWithIds.put(2131362022, 4);
    }
    /**
     * -1 marks pending work until the constructor's invalidateAll replaces it with 0x1.
     */
    private long mDirtyFlags = -1;

    public AttachmentListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is slot 0 for the root plus the four ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AttachmentListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is passed as templateView, so the root needs no separate field in this class.
        super(bindingComponent, root, 0
            , (TextView) bindings[3]
            , (ImageView) bindings[1]
            , (ImageView) bindings[4]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[0]
            );
        // Clears the root's tag once mapping has read it, before setRootTag links this binding to
        // the root.
        this.templateView.setTag(null);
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

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

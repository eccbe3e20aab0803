/*
 * Maps the pick-picture layout into four slots, the root container at 0 and three image views at 1
 * to 3, and keeps dirty-flag bookkeeping with nothing to bind. The constructor maps once and calls
 * invalidateAll, and each rebind pass only clears the mask.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.melvivik.tell.R;

public class FragmentPickPictureTestBindingImpl extends FragmentPickPictureTestBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts; the three image views are found by id, while the root at slot 0 is
        // found by its tag.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivImage1, 1);
        sViewsWithIds.put(R.id.ivImage2, 2);
        sViewsWithIds.put(R.id.ivImage3, 3);
    }
    private long mDirtyFlags = -1L;

    public FragmentPickPictureTestBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 covers the root at slot 0 plus the three id-mapped image views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentPickPictureTestBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.melvivik.tell.components.SelectableImageView) bindings[1]
            , (com.melvivik.tell.components.SelectableImageView) bindings[2]
            , (com.melvivik.tell.components.SelectableImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[0]
            );
        // llImagesContainer is the root from slot 0; its mapping tag is cleared.
        this.llImagesContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets the single bit and schedules a rebind.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the mask is all the pass does, because no view has an expression.
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as accepted but stores nothing.
        return true;
    }
}

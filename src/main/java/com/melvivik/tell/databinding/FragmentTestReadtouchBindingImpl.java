/*
 * Builds the binding for fragment_test_readtouch by walking the inflated tree once. mapBindings
 * fills a four-slot array with the root at slot 0 and the three identified views at slots 1 to 3.
 * The private constructor casts those views for the superclass. The root is then untagged, marked
 * with this binding and flagged for a full rebind. There are no variables or observable fields, so
 * executeBindings only clears the dirty flags.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class FragmentTestReadtouchBindingImpl extends FragmentTestReadtouchBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melvivik.tell.R.id.ivTestBackground, 1);
        sViewsWithIds.put(com.melvivik.tell.R.id.rlTestPicturesContainer, 3);
        // Registration order does not matter, only the slot numbers. ivTestPrompt lands in slot 2
        // even though it is added after slot 3, and the array size of 4 below is the root plus
        // these three.
        sViewsWithIds.put(com.melvivik.tell.R.id.ivTestPrompt, 2);
    }

    public FragmentTestReadtouchBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentTestReadtouchBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.RelativeLayout) bindings[3]
            );
        ((View) bindings[0]).setTag(null);
        // The root's plain tag was cleared just above, before this call, because setRootTag may
        // keep the binding in that same tag.
        setRootTag(root);
        // Sets the flags to 0x1 and asks for a rebind, so a pending binding exists right after
        // construction.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes the flags and zeroes them under the same lock that invalidateAll and
            // hasPendingBindings use. No view is updated afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flags: 0x1L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

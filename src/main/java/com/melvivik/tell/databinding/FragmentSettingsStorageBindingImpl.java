/*
 * Builds the concrete binding for fragment_settings_storage. The public constructor has
 * mapBindings walk the inflated tree into an array indexed by the slot numbers in sViewsWithIds,
 * and the private constructor casts each slot to its field type. No view is written when bindings
 * execute, so the only state is one dirty bit: invalidateAll sets it and schedules a pass,
 * executeBindings clears it, and hasPendingBindings reports it.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class FragmentSettingsStorageBindingImpl extends FragmentSettingsStorageBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is reserved for the root, so these seven ids plus the root give the array size of
        // 8 passed to mapBindings.
        sViewsWithIds.put(com.melvivik.tell.R.id.vBack, 1);
        sViewsWithIds.put(com.melvivik.tell.R.id.title, 2);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvSelectedCapacity1, 3);
        sViewsWithIds.put(com.melvivik.tell.R.id.sbSlider, 4);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvSelectedCapacity2, 5);
        sViewsWithIds.put(com.melvivik.tell.R.id.brandCircles, 6);
        sViewsWithIds.put(com.melvivik.tell.R.id.btnSave, 7);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentSettingsStorageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsStorageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order: btnSave, mapped to slot
        // 7, is read from bindings[7], and vBack from bindings[1].
        super(bindingComponent, root, 0
            , (com.melvivik.tell.components.GradeBandsCirclesView) bindings[6]
            , (android.widget.Button) bindings[7]
            , (android.widget.SeekBar) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag before setRootTag records this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and requests a rebind, so executeBindings runs once after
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
        // Both arguments are ignored, and true is returned for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing under one lock means a bit set concurrently by invalidateAll is
        // either consumed here or left for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // From here on, hasPendingBindings returns false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flags: 0x1L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

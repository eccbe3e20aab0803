/*
 * Builds the concrete binding for fragment_settings_storage_selection. mapBindings fills a
 * ten-slot array from the tree using the id-to-slot table in sViewsWithIds, and the private
 * constructor casts each slot into the matching base-class field. The bindings hold only one dirty
 * bit: invalidateAll sets it and requests a pass, executeBindings clears it, and
 * hasPendingBindings reports whether it is still set.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class FragmentSettingsStorageSelectionBindingImpl extends FragmentSettingsStorageSelectionBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, so these nine ids plus the root give the count of 10 used by
        // mapBindings.
        sViewsWithIds.put(com.melvivik.tell.R.id.vBack, 1);
        sViewsWithIds.put(com.melvivik.tell.R.id.title, 2);
        sViewsWithIds.put(com.melvivik.tell.R.id.llStorageInternal, 3);
        sViewsWithIds.put(com.melvivik.tell.R.id.cbStorageInternal, 4);
        sViewsWithIds.put(com.melvivik.tell.R.id.llStorageExternal, 5);
        sViewsWithIds.put(com.melvivik.tell.R.id.cbStorageExternal, 6);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvStorageChanged, 7);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvStorageRemoveWarning, 8);
        sViewsWithIds.put(com.melvivik.tell.R.id.btnSave, 9);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentSettingsStorageSelectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsStorageSelectionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match the slots above: cbStorageExternal is slot 6, so bindings[6] is
        // cast to CheckBox; a mismatch would throw ClassCastException at construction.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[9]
            , (android.widget.CheckBox) bindings[6]
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag, then setRootTag stores this binding on root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and schedules a pass, so a fresh instance reports pending bindings
        // until executeBindings runs.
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
        // Ignores the id and the value and reports success for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed (the count passed up is 0), so no change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copy and reset happen under the lock that invalidateAll also uses, so a bit it sets is
        // either taken here or kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flags: 0x1L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

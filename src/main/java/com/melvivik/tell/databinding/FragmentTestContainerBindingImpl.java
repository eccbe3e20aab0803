/*
 * Builds the concrete binding for fragment_test_container. The public constructor has mapBindings
 * fill an eleven-slot array using the id-to-slot table in sViewsWithIds, and the private
 * constructor casts each slot into the matching base-class field. The root RelativeLayout stays in
 * a private field. The only binding state is one dirty bit: invalidateAll sets it, executeBindings
 * clears it, and hasPendingBindings reads it.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class FragmentTestContainerBindingImpl extends FragmentTestContainerBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 10 here plus root slot 0 give the array size of 11 passed to mapBindings.
        sViewsWithIds.put(com.melvivik.tell.R.id.rlTestActionBar, 1);
        sViewsWithIds.put(com.melvivik.tell.R.id.sbvSteppes, 2);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvTimer, 3);
        sViewsWithIds.put(com.melvivik.tell.R.id.pvPagination, 4);
        sViewsWithIds.put(com.melvivik.tell.R.id.svSpeaker, 5);
        sViewsWithIds.put(com.melvivik.tell.R.id.sbVolume, 6);
        sViewsWithIds.put(com.melvivik.tell.R.id.mlvMic, 7);
        sViewsWithIds.put(com.melvivik.tell.R.id.btnNext, 8);
        sViewsWithIds.put(com.melvivik.tell.R.id.flStandardTestContainer, 9);
        sViewsWithIds.put(com.melvivik.tell.R.id.rlFullScreenTestContainer, 10);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentTestContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentTestContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order: btnNext, slot 8, comes first from
        // bindings[8], and rlTestActionBar takes bindings[1].
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (com.melvivik.tell.components.MicLevelView) bindings[7]
            , (com.melvivik.tell.components.PaginationView) bindings[4]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.RelativeLayout) bindings[1]
            , (com.melvivik.tell.components.VolumeSeekBarView) bindings[6]
            , (com.melvivik.tell.components.SteppesBarView) bindings[2]
            , (com.melvivik.tell.components.SpeakerView) bindings[5]
            , (com.melvivik.tell.components.TimerView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag, after which setRootTag records this binding on root.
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
        // Both arguments are unused, and true is returned for every id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change can trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and resetting under the lock that invalidateAll also takes keeps a
            // concurrently set bit from being dropped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flags: 0x1L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

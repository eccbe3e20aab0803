/*
 * Builds the settings-download binding from an inflated tree. A static table gives twelve view ids
 * the slots 1 to 12, and mapBindings fills a thirteen-slot array. The private constructor passes
 * the twelve views to the parent in its parameter order and keeps the root LinearLayout in a
 * private field. A single dirty-flag word, guarded by this object's lock, records whether a rebind
 * pass is pending.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class FragmentSettingsDownloadBindingImpl extends FragmentSettingsDownloadBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each slot number here is the index the constructor reads; for example btnDownload is 7
        // and btnCancelDownload is 8, which match bindings[7] and bindings[8].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melvivik.tell.R.id.vBack, 1);
        sViewsWithIds.put(com.melvivik.tell.R.id.title, 2);
        sViewsWithIds.put(com.melvivik.tell.R.id.gradeBrandsDownload, 3);
        sViewsWithIds.put(com.melvivik.tell.R.id.vCheckboxContainer, 4);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvAvailableCapacity, 5);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvCapacityWarning, 6);
        sViewsWithIds.put(com.melvivik.tell.R.id.btnDownload, 7);
        sViewsWithIds.put(com.melvivik.tell.R.id.btnCancelDownload, 8);
        sViewsWithIds.put(com.melvivik.tell.R.id.vProgress, 9);
        sViewsWithIds.put(com.melvivik.tell.R.id.llDownloadGradeBandsProgress, 10);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvDownloadSuccessful, 11);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvDownloadError, 12);
    }
    /**
     * The root from slot 0 has no public field, so it is held here, where its tag is cleared.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentSettingsDownloadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots: twelve views with ids at 1 to 12 plus the root at 0; a count of 12 would
        // leave no index for tvDownloadError in slot 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsDownloadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are read in the parent's alphabetical parameter order, so the indexes jump: the
        // cancel button is 8, the download button is 7 and the custom view is 3.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[7]
            , (com.melvivik.tell.components.GradeBandsDownloadView) bindings[3]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ProgressBar) bindings[9]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Removes the tag that mapBindings matched on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Narrows mDirtyFlags from all ones to 0x1, so a full pass is pending before the binding
        // is returned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Returns true while any bit is set, for example 0x1 right after construction.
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
            dirtyFlags = mDirtyFlags;
            // Zeroing in the same locked block as the read keeps an invalidateAll from another
            // thread from being lost.
            mDirtyFlags = 0;
        }
    }
    // dirty flags: 0x1L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds the upload status layout by finding its views and three included layouts once, then
 * tracking pending work in a dirty-flag word guarded by this object's lock. invalidateAll, the
 * child change callbacks and hasPendingBindings read or write that word. executeBindings takes and
 * clears it, sets a font on tvIssued, and then forwards execution to each included binding.
 * Invalidation and the lifecycle owner are pushed down to the children so they stay in step with
 * the parent.
 */
package com.melvivik.tell.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class FragmentUploadStatusBindingImpl extends FragmentUploadStatusBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 is tvIssued, 2 to 4 are the toolbar_blue, row_upload_header
        // and toolbar_home includes in that order, and 5 is the ListView found by its id. The
        // leading 0 in setIncludes marks slot 0 as the parent holding the includes.
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar_blue", "row_upload_header", "toolbar_home"},
            new int[] {2, 3, 4},
            new int[] {com.melvivik.tell.R.layout.toolbar_blue,
                com.melvivik.tell.R.layout.row_upload_header,
                com.melvivik.tell.R.layout.toolbar_home});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melvivik.tell.R.id.lvUploads, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentUploadStatusBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns the array the private constructor unpacks;
        // its size 6 must match the IncludedLayouts size.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentUploadStatusBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields give one observer slot per included binding, matching localFieldId 0
        // to 2 in onFieldChange. The slot order differs from the array order: header is
        // bindings[3] but field 0.
        super(bindingComponent, root, 3
            , (com.melvivik.tell.databinding.RowUploadHeaderBinding) bindings[3]
            , (com.melvivik.tell.databinding.ToolbarBlueBinding) bindings[2]
            , (com.melvivik.tell.databinding.ToolbarHomeBinding) bindings[4]
            , (android.widget.ListView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvIssued.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones field initializer with the full-rebind bit and schedules the
        // first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending child bits, which is harmless because every
                // pass executes all three children anyway.
                mDirtyFlags = 0x8L;
        }
        include.invalidateAll();
        header.invalidateAll();
        include2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any child counts, so a caller waiting for bindings to settle also waits
        // for the toolbars and header.
        if (include.hasPendingBindings()) {
            return true;
        }
        if (header.hasPendingBindings()) {
            return true;
        }
        if (include2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        include.setLifecycleOwner(lifecycleOwner);
        header.setLifecycleOwner(lifecycleOwner);
        include2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeHeader((com.melvivik.tell.databinding.RowUploadHeaderBinding) object, fieldId);
            case 1 :
                return onChangeInclude((com.melvivik.tell.databinding.ToolbarBlueBinding) object, fieldId);
            case 2 :
                return onChangeInclude2((com.melvivik.tell.databinding.ToolbarHomeBinding) object, fieldId);
        }
        return false;
    }
    // field id 0 means the whole included binding changed
    private boolean onChangeHeader(com.melvivik.tell.databinding.RowUploadHeaderBinding Header, int fieldId) {
        // Only field id 0 is acted on and returns true, which asks the library for a rebind.
        // Example: with flags at 0, a header change leaves them at 0x1, so hasPendingBindings
        // turns true.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInclude(com.melvivik.tell.databinding.ToolbarBlueBinding Include, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInclude2(com.melvivik.tell.databinding.ToolbarHomeBinding Include, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change arriving mid-pass sets a fresh
            // bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only the full-rebind bit applies the font, so a pass with flags 0x1 to 0x7 skips it.
        if ((dirtyFlags & 0x8L) != 0) {
            com.melvivik.tell.utils.Bindings.setFont(this.tvIssued, "Textbook");
        }
        executeBindingsOn(include);
        executeBindingsOn(header);
        executeBindingsOn(include2);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id and returns true without storing anything.
        return true;
    }
    // dirty flag: 0x1 header, 0x2 include, 0x4 include2, 0x8 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

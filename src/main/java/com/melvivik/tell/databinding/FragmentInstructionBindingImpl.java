/*
 * Maps the instruction layout into nine slots and applies a single binding: after a full
 * invalidation it sets a named font on the text view in slot 1. The view tree is mapped once in
 * the constructor; invalidateAll sets the only dirty bit, 0x1, and schedules a rebind, and
 * executeBindings consumes that bit. Nothing is observed, so the font is reapplied only after
 * another invalidateAll.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.melvivik.tell.R;

public class FragmentInstructionBindingImpl extends FragmentInstructionBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts; seven views are found by id in slots 2 to 8, while the root (slot
        // 0) and the text view (slot 1) are found by their binding tags.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rlTestActionBar, 2);
        sViewsWithIds.put(R.id.btnNext, 3);
        sViewsWithIds.put(R.id.next_sign, 4);
        sViewsWithIds.put(R.id.vVideoContainer, 5);
        sViewsWithIds.put(R.id.ivReply, 6);
        sViewsWithIds.put(R.id.pbVideoProgress, 7);
        sViewsWithIds.put(R.id.vBottomToolbar, 8);
    }
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final com.melvivik.tell.components.MagicTextView mboundView1;

    public FragmentInstructionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 covers slots 0 through 8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentInstructionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observed local fields, which matches the empty switch in onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.RelativeLayout) bindings[2]
            , (android.view.View) bindings[8]
            , (android.widget.LinearLayout) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.melvivik.tell.components.MagicTextView) bindings[1];
        // Both tagged views have their tags cleared once mapBindings has found them.
        this.mboundView1.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this binding uses.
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
        // No local fields are observed, so every id falls through and no rebind is requested.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Bit 0x1 is set only by invalidateAll, so the font call runs on the first pass after
        // construction and after each later invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {

                com.melvivik.tell.utils.Bindings.setFont(this.mboundView1, "HelveticaBold");
        }
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as accepted but stores nothing.
        return true;
    }
}

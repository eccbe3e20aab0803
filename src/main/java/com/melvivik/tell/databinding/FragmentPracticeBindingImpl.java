/*
 * Binds the practice layout: a root RelativeLayout, six grade buttons, a button container and two
 * included toolbar layouts. The constructor maps the inflated view tree into an array once, passes
 * the typed views to the parent and schedules a first pass. Dirty state is one long guarded by
 * this object's monitor. Toolbar changes set 0x1 or 0x2 through onFieldChange, and invalidateAll
 * sets 0x4. executeBindings takes a copy of the flags, clears them, applies the bold font to the
 * buttons when 0x4 is set, then runs each toolbar's own pending bindings.
 */
package com.melvivik.tell.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MagicTextButton;
import com.melvivik.tell.utils.Bindings;

public class FragmentPracticeBindingImpl extends FragmentPracticeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots: 0 is the root, 1 to 6 the buttons, 7 and 8 the toolbars, 9 the container;
        // these indices must match the casts in the private constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // Both toolbars are included directly under slot 0, the root, and land in slots 7 and 8.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar_blue", "toolbar_home"},
            new int[] {7, 8},
            new int[] { R.layout.toolbar_blue,
                R.layout.toolbar_home});
        sViewsWithIds = new SparseIntArray();
        // svButtons is located by its id rather than by a binding tag, and goes into slot 9.
        sViewsWithIds.put(R.id.svButtons, 9);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    public FragmentPracticeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once and returns the 10-element array that the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentPracticeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields, matching cases 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (MagicTextButton) bindings[1]
            , (MagicTextButton) bindings[2]
            , (MagicTextButton) bindings[6]
            , (MagicTextButton) bindings[3]
            , (MagicTextButton) bindings[4]
            , (MagicTextButton) bindings[5]
            , (ToolbarBlueBinding) bindings[7]
            , (ToolbarHomeBinding) bindings[8]
            , (LinearLayout) bindings[9]
            );
        // Tags are cleared because mapBindings has already used them to locate these views.
        this.btnGradeK.setTag(null);
        this.btnGrades12.setTag(null);
        this.btnGrades1315.setTag(null);
        this.btnGrades35.setTag(null);
        this.btnGrades68.setTag(null);
        this.btnGrades912.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Links this binding to root so that a later bind call on the same view can find it.
        setRootTag(root);
        // Runs after the field initializer has set every flag bit, and replaces that with 0x4 so
        // the first pass applies the fonts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so pending 0x1 and 0x2 bits are dropped; both
                // includes are invalidated directly below instead.
                mDirtyFlags = 0x4L;
        }
        include.invalidateAll();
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
        // Checked outside the lock, so pending work in a toolbar counts even when this binding's
        // own flags are 0.
        if (include.hasPendingBindings()) {
            return true;
        }
        if (include2.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true whatever variableId is.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Both toolbars get the same owner, so their observers follow this binding's lifecycle.
        include.setLifecycleOwner(lifecycleOwner);
        include2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is include and slot 1 is include2; fieldId 0 means the included binding
                // as a whole changed.
                return onChangeInclude((ToolbarBlueBinding) object, fieldId);
            case 1 :
                return onChangeInclude2((ToolbarHomeBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInclude(ToolbarBlueBinding Include, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Only marks this binding dirty; executeBindings tests just 0x4, so this bit
                    // leads to no font work.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInclude2(ToolbarHomeBinding Include2, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The read and the reset happen under one lock, so a flag set during the font work is
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: after invalidateAll the flags are 0x4, so all six fonts are applied; after only
        // a toolbar change they are 0x1, and this block is skipped.
        if ((dirtyFlags & 0x4L) != 0) {
                    Bindings.setFont(this.btnGradeK, "HelveticaBold");
                    Bindings.setFont(this.btnGrades12, "HelveticaBold");
                    Bindings.setFont(this.btnGrades1315, "HelveticaBold");
                    Bindings.setFont(this.btnGrades35, "HelveticaBold");
                    Bindings.setFont(this.btnGrades68, "HelveticaBold");
                    Bindings.setFont(this.btnGrades912, "HelveticaBold");
        }
        // The toolbars are executed on every pass, whichever bits were set, after this binding's
        // own views.
        executeBindingsOn(include);
        executeBindingsOn(include2);
    }
    // dirty flags: 0x1L include, 0x2L include2, 0x4L static font bindings
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds the settings layout. mapBindings fills eleven slots, and the constructor passes the typed
 * views to the parent while keeping three untyped text views and the root as private fields, then
 * schedules a first pass. Dirty state is one long guarded by this object's monitor. Toolbar
 * changes set 0x1 or 0x2 through onFieldChange, and invalidateAll sets 0x4. executeBindings takes
 * a copy of the flags, clears them, applies the fonts when 0x4 is set, then runs both toolbars'
 * pending bindings.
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
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MagicTextButton;
import com.melvivik.tell.utils.Bindings;

public class FragmentSettingsBindingImpl extends FragmentSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eleven slots: 0 root, 1, 3 and 5 the buttons, 2, 4 and 6 plain text views, 7 tvTosAck, 8
        // and 9 the toolbars, 10 terms.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // Both toolbars are direct children of slot 0 and fill slots 8 and 9.
        sIncludes.setIncludes(0, 
            new String[] {"toolbar_blue", "toolbar_home"},
            new int[] {8, 9},
            new int[] { R.layout.toolbar_blue,
                R.layout.toolbar_home});
        sViewsWithIds = new SparseIntArray();
        // terms is found by id only, in slot 10, and is not given a font.
        sViewsWithIds.put(R.id.terms, 10);
    }
    @NonNull
    private final RelativeLayout mboundView0;
    /**
     * These text views are kept privately only so that executeBindings can set their fonts.
     */
    @NonNull
    private final TextView mboundView2;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final TextView mboundView6;

    public FragmentSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root once; the array must hold 11 entries, or the casts in the private
        // constructor will fail.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 observed fields are the two toolbars; the button slots run in reverse order:
        // btnDownload 5, btnStorage 3, btnStorageSelection 1.
        super(bindingComponent, root, 2
            , (MagicTextButton) bindings[5]
            , (MagicTextButton) bindings[3]
            , (MagicTextButton) bindings[1]
            , (ToolbarBlueBinding) bindings[8]
            , (ToolbarHomeBinding) bindings[9]
            , (LinearLayout) bindings[10]
            , (TextView) bindings[7]
            );
        // Tags on the views found by tag are cleared; terms in slot 10 was found by id and is left
        // as it is.
        this.btnDownload.setTag(null);
        this.btnStorage.setTag(null);
        this.btnStorageSelection.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (TextView) bindings[6];
        this.mboundView6.setTag(null);
        this.tvTosAck.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial flags with 0x4 and cascades to both toolbars.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assignment drops any pending 0x1 or 0x2; the include calls that follow
                // cover those toolbars directly.
                mDirtyFlags = 0x4L;
        }
        include.invalidateAll();
        include2.invalidateAll();
        // Called after the includes, so one scheduled pass picks up all three invalidations.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Asked even when this binding is clean, since a toolbar can have pending work of its own.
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
        // Nothing is stored; every variableId gets true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is forwarded so that the toolbars' observers stop with the same lifecycle.
        include.setLifecycleOwner(lifecycleOwner);
        include2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId follows the field order from the constructor: 0 is include and 1 is
        // include2; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeInclude((ToolbarBlueBinding) object, fieldId);
            case 1 :
                return onChangeInclude2((ToolbarHomeBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInclude(ToolbarBlueBinding Include, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets just 0x1, so executeBindings skips the font block and only runs the
                    // toolbars.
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
            // Taking the copy and clearing under the lock means a flag raised during the font work
            // is kept for the next pass rather than lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Example: the first pass after construction sees 0x4 and sets seven fonts; a later pass
        // that sees only 0x2 sets none.
        if ((dirtyFlags & 0x4L) != 0) {
                    Bindings.setFont(this.btnDownload, "HelveticaBold");
                    Bindings.setFont(this.btnStorage, "HelveticaBold");
                    Bindings.setFont(this.btnStorageSelection, "HelveticaBold");
                    // The plain text views and tvTosAck get the text font, while the buttons above
                    // use the bold one.
                    Bindings.setFont(this.mboundView2, "Textbook");
                    Bindings.setFont(this.mboundView4, "Textbook");
                    Bindings.setFont(this.mboundView6, "Textbook");
                    Bindings.setFont(this.tvTosAck, "Textbook");
        }
        // Both toolbars run on every pass, after this binding's views, whichever bits were set.
        executeBindingsOn(include);
        executeBindingsOn(include2);
    }
    // dirty flags: 0x1L include, 0x2L include2, 0x4L static font bindings
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

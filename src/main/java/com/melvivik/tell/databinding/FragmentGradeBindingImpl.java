/*
 * Maps the grade layout's views into binding fields and keeps a bitmask of pending work whose
 * three bits mean include changed (0x1), include2 changed (0x2) and full invalidation (0x4). The
 * constructor maps the view tree once, then calls invalidateAll, which marks everything dirty and
 * schedules a rebind. executeBindings later clears the mask and pushes rebinds into both included
 * bindings. Lifecycle owners and pending-state queries are forwarded to the two includes, so the
 * parent reports and updates them as one unit.
 */
package com.melvivik.tell.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.melvivik.tell.R;

public class FragmentGradeBindingImpl extends FragmentGradeBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Four slots: the root at 0, the two included toolbar bindings at 1 and 2, and rvTasks at
        // 3; setIncludes on index 0 says both layouts sit inside the root view.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"toolbar_blue", "toolbar_home"},
            new int[] {1, 2},
            new int[] {com.melvivik.tell.R.layout.toolbar_blue,
                com.melvivik.tell.R.layout.toolbar_home});
        sViewsWithIds = new SparseIntArray();
        // rvTasks is located by its id rather than by a binding tag, landing in slot 3.
        sViewsWithIds.put(R.id.rvTasks, 3);
    }
    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows the mask to 0x4.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentGradeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root once and returns the four-slot array the private constructor
        // unpacks; the count must cover every index used in sIncludes and sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentGradeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the number of observed local fields: field 0 is include and field 1 is include2,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (com.melvivik.tell.databinding.ToolbarBlueBinding) bindings[1]
            , (com.melvivik.tell.databinding.ToolbarHomeBinding) bindings[2]
            , (android.support.v7.widget.RecyclerView) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag that let mapBindings find the root layout.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the mask with 0x4 instead of OR-ing it in; the child bindings are
                // invalidated separately below.
                mDirtyFlags = 0x4L;
        }
        include.invalidateAll();
        include2.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending if this binding has dirty bits or either child does; the lock is released
            // before the children are asked.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (include.hasPendingBindings()) {
            return true;
        }
        if (include2.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Children receive the same owner so their observers follow the parent's lifecycle.
        include.setLifecycleOwner(lifecycleOwner);
        include2.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any local field id other than 0 or 1 is ignored and returns false, so it causes no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeInclude((com.melvivik.tell.databinding.ToolbarBlueBinding) object, fieldId);
            case 1 :
                return onChangeInclude2((com.melvivik.tell.databinding.ToolbarHomeBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInclude(com.melvivik.tell.databinding.ToolbarBlueBinding Include, int fieldId) {
        // Only field id 0 counts: it sets bit 0x1 and returns true, which makes the base class
        // schedule a rebind.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeInclude2(com.melvivik.tell.databinding.ToolbarHomeBinding Include2, int fieldId) {
        // Same rule as for include, but with bit 0x2.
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
            // Reading and zeroing the mask under the lock means a change arriving during this pass
            // sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // No view of this layout has its own expression, so the pass only drives the two includes.
        executeBindingsOn(include);
        executeBindingsOn(include2);
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Reports every variable id as accepted but stores nothing.
        return true;
    }
}

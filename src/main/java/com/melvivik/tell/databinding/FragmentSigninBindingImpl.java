/*
 * Builds the concrete binding for fragment_signin. The public constructor has mapBindings fill a
 * ten-slot array by the id-to-slot numbers in sViewsWithIds, and the private constructor casts
 * each slot to its field. The root ScrollView is the svSignInForm field itself rather than a
 * private root field. The only binding state is one dirty bit, set by invalidateAll, cleared by
 * executeBindings and read by hasPendingBindings.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

public class FragmentSigninBindingImpl extends FragmentSigninBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melvivik.tell.R.id.ivLogo, 1);
        sViewsWithIds.put(com.melvivik.tell.R.id.etAccessCode, 2);
        sViewsWithIds.put(com.melvivik.tell.R.id.etTestId, 3);
        sViewsWithIds.put(com.melvivik.tell.R.id.btnStart, 4);
        sViewsWithIds.put(com.melvivik.tell.R.id.llDownloadContainer, 5);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvDownloadProgress, 6);
        sViewsWithIds.put(com.melvivik.tell.R.id.pbDownloadProgress, 7);
        sViewsWithIds.put(com.melvivik.tell.R.id.tvDownloadError, 8);
        // The id here is bottom_view, but the base-class field it feeds is bottomView; slot 9 plus
        // the root slot 0 give the size 10 below.
        sViewsWithIds.put(com.melvivik.tell.R.id.bottom_view, 9);
    }

    public FragmentSigninBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentSigninBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order: bottomView takes bindings[9], and
        // svSignInForm takes bindings[0], the root.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[9]
            , (android.widget.Button) bindings[4]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.ProgressBar) bindings[7]
            , (android.widget.ScrollView) bindings[0]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            );
        // Because the root is svSignInForm, its plain tag is cleared through that field before
        // setRootTag records this binding on root.
        this.svSignInForm.setTag(null);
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
        // Neither argument is used, and true is returned for any id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no field change can request a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the bit under the same lock as invalidateAll means no
            // concurrently set bit is lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flags: 0x1L full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

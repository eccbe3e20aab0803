/*
 * Binds the xlarge welcome layout. It follows the default variant's flow, but this layout also
 * holds vCenterButtons, so the slot array is one larger and the nullable handle receives a real
 * view. Each pass copies and clears a lock-guarded dirty-flag word, applies fonts to four buttons
 * and two unnamed text views when a full rebind is pending, then executes the logo binding.
 * Invalidation and the lifecycle owner are forwarded to the logo so parent and child stay in step.
 */
package com.melvivik.tell.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvivik.tell.utils.Bindings;

public class FragmentWelcomeBindingXlargeImpl extends FragmentWelcomeBinding  {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Thirteen slots: 0 is the root, 1 to 6 hold the buttons and text views styled in
        // executeBindings, and 7 is the logo. Slots 8 to 12 are views found by id, with
        // vCenterButtons at 11 pushing action_layout to 12.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, 
            new String[] {"english_benchmark_logo_layout"},
            new int[] {7},
            new int[] {com.melvivik.tell.R.layout.english_benchmark_logo_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.melvivik.tell.R.id.tvCopyrights, 8);
        sViewsWithIds.put(com.melvivik.tell.R.id.rlUploadSettings, 9);
        sViewsWithIds.put(com.melvivik.tell.R.id.vCenter, 10);
        sViewsWithIds.put(com.melvivik.tell.R.id.vCenterButtons, 11);
        sViewsWithIds.put(com.melvivik.tell.R.id.action_layout, 12);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView5;

    public FragmentWelcomeBindingXlargeImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 13 must match the IncludedLayouts size, or slot 12 would not exist.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentWelcomeBindingXlargeImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, id 0, for the logo. Unlike the default variant, bindings[11] is passed
        // for vCenterButtons instead of null.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[12]
            , (Button) bindings[4]
            , (Button) bindings[2]
            , (Button) bindings[6]
            , (Button) bindings[1]
            , (EnglishBenchmarkLogoLayoutBinding) bindings[7]
            , (LinearLayout) bindings[9]
            , (TextView) bindings[8]
            , (View) bindings[10]
            , (View) bindings[11]
            );
        this.btnPractice.setTag(null);
        this.btnSettings.setTag(null);
        this.btnStart.setTag(null);
        this.btnUploadStatus.setTag(null);
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (TextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initializer with 0x2 and schedules the first pass, which sets
        // every font.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment discards a pending logo bit; the logo is executed on every pass
                // regardless.
                mDirtyFlags = 0x2L;
        }
        logo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending logo pass keeps this binding reported as pending.
        if (logo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        logo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeLogo((EnglishBenchmarkLogoLayoutBinding) object, fieldId);
        }
        return false;
    }
    // field id 0 means the whole included binding changed
    private boolean onChangeLogo(EnglishBenchmarkLogoLayoutBinding Logo, int fieldId) {
        // Field id 0 sets bit 0x1 and returns true to request a rebind. Example: flags 0x2 become
        // 0x3, and the next pass still applies fonts.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing under the lock lets a change that arrives mid-pass set a new bit
            // rather than be lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full-rebind pass sets fonts, so flags of 0x1 alone just execute the logo.
        if ((dirtyFlags & 0x2L) != 0) {
            Bindings.setFont(this.btnPractice, "HelveticaBold");
            Bindings.setFont(this.btnSettings, "HelveticaNeue");
            Bindings.setFont(this.btnStart, "HelveticaBold");
            Bindings.setFont(this.btnUploadStatus, "HelveticaNeue");
            Bindings.setFont(this.mboundView3, "HelveticaNeue");
            Bindings.setFont(this.mboundView5, "HelveticaNeue");
        }
        executeBindingsOn(logo);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variable id and returns true without storing anything.
        return true;
    }
    // dirty flag: 0x1 logo, 0x2 full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;
}

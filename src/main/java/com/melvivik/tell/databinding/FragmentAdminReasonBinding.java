/*
 * Gives typed, non-null access to the four Buttons of the fragment_admin_reason layout, so callers
 * reach btnEmergency, btnOther, btnStudent and btnTimeEnded through fields rather than id lookups.
 * An instance comes from an inflate overload, which inflates the layout, or from bind, which wraps
 * a view inflated elsewhere. Overloads without a component argument take DataBindingUtil's default
 * component and forward to their deprecated counterparts, which call into ViewDataBinding with the
 * layout id. FragmentAdminReasonBindingImpl supplies the views to the protected constructor.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Typed holder for the fragment_admin_reason layout.
 */
public abstract class FragmentAdminReasonBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button btnEmergency;
    @NonNull
    public final android.widget.Button btnOther;
    @NonNull
    public final android.widget.Button btnStudent;
    @NonNull
    public final android.widget.Button btnTimeEnded;
    /**
     * Parameters follow the field order here, not the slot order used by
     * FragmentAdminReasonBindingImpl, so a subclass must match each view to its parameter by name.
     */
    protected FragmentAdminReasonBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnEmergency
        , android.widget.Button btnOther
        , android.widget.Button btnStudent
        , android.widget.Button btnTimeEnded
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnEmergency = btnEmergency;
        this.btnOther = btnOther;
        this.btnStudent = btnStudent;
        this.btnTimeEnded = btnTimeEnded;
    }
    @NonNull
    public static FragmentAdminReasonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAdminReasonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentAdminReasonBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_admin_reason, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAdminReasonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAdminReasonBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and without attaching, so the caller decides where the root
        // goes.
        return (FragmentAdminReasonBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_admin_reason, null, false, bindingComponent);
    }
    public static FragmentAdminReasonBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentAdminReasonBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentAdminReasonBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_admin_reason);
    }
}

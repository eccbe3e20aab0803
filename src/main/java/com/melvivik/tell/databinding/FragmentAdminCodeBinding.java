/*
 * Gives typed, non-null access to the Button and EditText of the fragment_admin_code layout, so
 * callers use fields instead of looking views up by id. Instances come from the static inflate
 * overloads, which inflate the layout, or from bind, which wraps a view that is already inflated.
 * Each overload without a component argument fetches DataBindingUtil's default component and
 * forwards to its deprecated twin, which does the work. FragmentAdminCodeBindingImpl finds the
 * views and passes them to the protected constructor.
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
 * Typed holder for the fragment_admin_code layout.
 */
public abstract class FragmentAdminCodeBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button btnSubmit;
    @NonNull
    public final android.widget.EditText etAdminPasscode;
    /**
     * The views arrive already located; the local field count is handed to ViewDataBinding, and
     * FragmentAdminCodeBindingImpl passes 0.
     */
    protected FragmentAdminCodeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnSubmit
        , android.widget.EditText etAdminPasscode
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSubmit = btnSubmit;
        this.etAdminPasscode = etAdminPasscode;
    }
    @NonNull
    public static FragmentAdminCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAdminCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentAdminCodeBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_admin_code, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAdminCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAdminCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // The parent is null and attachToRoot is false, so the inflated root comes back detached
        // for the caller to place.
        return (FragmentAdminCodeBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_admin_code, null, false, bindingComponent);
    }
    public static FragmentAdminCodeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentAdminCodeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentAdminCodeBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_admin_code);
    }
}

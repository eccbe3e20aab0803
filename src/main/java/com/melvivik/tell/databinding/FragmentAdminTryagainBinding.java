/*
 * Gives typed, non-null access to the fragment_admin_tryagain layout's Button and two TextViews,
 * so callers reach btnTryAgain, tvAdminDesc1 and tvAdminDesc2 through fields. An instance comes
 * from an inflate overload, which inflates the layout, or from bind, which wraps an existing view.
 * Each overload without a component argument obtains DataBindingUtil's default component and
 * delegates to a deprecated form that calls ViewDataBinding with the layout id.
 * FragmentAdminTryagainBindingImpl locates the three views and passes them to the protected
 * constructor.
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
 * Typed holder for the fragment_admin_tryagain layout.
 */
public abstract class FragmentAdminTryagainBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button btnTryAgain;
    @NonNull
    public final android.widget.TextView tvAdminDesc1;
    @NonNull
    public final android.widget.TextView tvAdminDesc2;
    /**
     * The views come in field order, Button first, and the local field count is forwarded to
     * ViewDataBinding unchanged.
     */
    protected FragmentAdminTryagainBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnTryAgain
        , android.widget.TextView tvAdminDesc1
        , android.widget.TextView tvAdminDesc2
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnTryAgain = btnTryAgain;
        this.tvAdminDesc1 = tvAdminDesc1;
        this.tvAdminDesc2 = tvAdminDesc2;
    }
    @NonNull
    public static FragmentAdminTryagainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAdminTryagainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentAdminTryagainBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_admin_tryagain, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAdminTryagainBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAdminTryagainBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates without a parent and without attaching, so the caller chooses the container for
        // the root.
        return (FragmentAdminTryagainBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_admin_tryagain, null, false, bindingComponent);
    }
    public static FragmentAdminTryagainBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentAdminTryagainBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentAdminTryagainBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_admin_tryagain);
    }
}

/*
 * Gives typed, non-null access to the two Buttons of the fragment_admin_resolution layout,
 * btnResume and btnStartNew, through fields instead of id lookups. Callers get an instance from an
 * inflate overload, which inflates the layout, or from bind, which wraps a view already inflated.
 * Overloads that take no component fetch DataBindingUtil's default one and pass it to their
 * deprecated forms, which call ViewDataBinding with the layout id and cast the result.
 * FragmentAdminResolutionBindingImpl finds both Buttons and hands them to the protected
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
 * Typed holder for the fragment_admin_resolution layout.
 */
public abstract class FragmentAdminResolutionBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button btnResume;
    @NonNull
    public final android.widget.Button btnStartNew;
    /**
     * Receives the Buttons already found in the tree and passes the root and local field count on
     * to ViewDataBinding.
     */
    protected FragmentAdminResolutionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnResume
        , android.widget.Button btnStartNew
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnResume = btnResume;
        this.btnStartNew = btnStartNew;
    }
    @NonNull
    public static FragmentAdminResolutionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAdminResolutionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentAdminResolutionBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_admin_resolution, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAdminResolutionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAdminResolutionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent is given and the root is not attached, leaving the caller to add it to a
        // container.
        return (FragmentAdminResolutionBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_admin_resolution, null, false, bindingComponent);
    }
    public static FragmentAdminResolutionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentAdminResolutionBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentAdminResolutionBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_admin_resolution);
    }
}

/*
 * Wraps the fragment_breather layout, which exposes no views, so the binding carries only the
 * root. An instance comes from an inflate overload, which inflates the layout, or from bind, which
 * wraps an inflated view. Overloads without a component argument take DataBindingUtil's default
 * component and forward to the deprecated forms that call ViewDataBinding with the layout id.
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
 * Typed holder for the fragment_breather layout; it has no views to expose.
 */
public abstract class FragmentBreatherBinding extends ViewDataBinding {
    /**
     * No views are passed; only the component, root and local field count reach ViewDataBinding.
     */
    protected FragmentBreatherBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static FragmentBreatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentBreatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentBreatherBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_breather, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentBreatherBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentBreatherBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Uses a null parent and no attaching, so the root is returned unplaced.
        return (FragmentBreatherBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_breather, null, false, bindingComponent);
    }
    public static FragmentBreatherBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentBreatherBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentBreatherBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_breather);
    }
}

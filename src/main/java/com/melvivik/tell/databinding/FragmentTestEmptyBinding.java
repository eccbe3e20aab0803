/*
 * Gives typed access to the fragment_test_empty layout, which exposes no views with ids, so the
 * binding carries only its root. An instance comes from an inflate overload, which creates the
 * view tree, or from bind, which wraps a tree already inflated from this layout. The overloads
 * without a binding component pass DataBindingUtil's default to those that take one.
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
 * Typed holder for the fragment_test_empty layout; it has no views to expose.
 */
public abstract class FragmentTestEmptyBinding extends ViewDataBinding {
    /**
     * There are no view parameters; only the component, the root and the local field count reach
     * ViewDataBinding.
     */
    protected FragmentTestEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static FragmentTestEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller must add
        // the returned view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates fragment_test_empty and returns its binding, and the cast
        // narrows it to this type.
        return (FragmentTestEmptyBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_empty, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestEmptyBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so the root gets no container layout parameters and is not attached.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FragmentTestEmptyBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_empty, null, false, bindingComponent);
    }
    public static FragmentTestEmptyBinding bind(@NonNull View view) {
        // Wraps an existing view from fragment_test_empty without inflating anything.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestEmptyBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentTestEmptyBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_empty);
    }
}

/*
 * Supplies the static factory methods for the fragment_test_tmp layout without exposing any view.
 * Every inflate overload ends in ViewDataBinding.inflateInternal with that layout id, and both
 * bind overloads end in the library's static bind with the same id. Any overload missing a
 * component fills in DataBindingUtil.getDefaultComponent(). The protected constructor only
 * forwards the base arguments, because the subclass maps no views besides the root.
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
 * Typed holder for the fragment_test_tmp layout; it has no views to expose.
 */
public abstract class FragmentTestTmpBinding extends ViewDataBinding {
    /**
     * There are no view parameters, so the component, root and local field count pass straight to
     * ViewDataBinding.
     */
    protected FragmentTestTmpBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static FragmentTestTmpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Root may be null. The inflated view is added to it only when attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestTmpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentTestTmpBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_tmp, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestTmpBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestTmpBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and no attachment, so the caller receives a detached root.
        return (FragmentTestTmpBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_tmp, null, false, bindingComponent);
    }
    public static FragmentTestTmpBinding bind(@NonNull View view) {
        // Wraps an existing view from this layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestTmpBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id tells the library which binding class to build for the view.
        return (FragmentTestTmpBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_tmp);
    }
}

/*
 * Gives typed, non-null access to the one TextView with an id in fragment_test_read_aloud. Callers
 * get an instance by inflating the layout with an inflate overload or by wrapping an inflated tree
 * with bind. The shorter overloads forward with DataBindingUtil's default binding component. The
 * subclass sets the final field once in its constructor.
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
 * Typed holder for the fragment_test_read_aloud layout.
 */
public abstract class FragmentTestReadAloudBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView tvReadAloud;
    /**
     * FragmentTestReadAloudBindingImpl supplies the view from slot 1 of its bindings array.
     */
    protected FragmentTestReadAloudBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView tvReadAloud
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvReadAloud = tvReadAloud;
    }
    @NonNull
    public static FragmentTestReadAloudBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the view is added to root; with false, root only supplies layout
        // parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestReadAloudBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast narrows the binding that inflateInternal returns for fragment_test_read_aloud.
        return (FragmentTestReadAloudBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_read_aloud, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestReadAloudBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so the root ScrollView is not attached and gets no container layout
        // parameters.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestReadAloudBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FragmentTestReadAloudBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_read_aloud, null, false, bindingComponent);
    }
    public static FragmentTestReadAloudBinding bind(@NonNull View view) {
        // Wraps a tree already inflated from fragment_test_read_aloud.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestReadAloudBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentTestReadAloudBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_read_aloud);
    }
}

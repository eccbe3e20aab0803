/*
 * Holds typed references to the two views of the find-errors layout, a plain View and a
 * FlowLayout. It also gives static inflate and bind helpers for that layout. Each helper without a
 * component adds the default one and forwards to an overload that calls the library with the
 * layout id and casts the result to this type.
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
 * Typed holder for the fragment_find_errors layout.
 */
public abstract class FragmentFindErrorsBinding extends ViewDataBinding {
    @NonNull
    public final android.view.View fakeView;
    @NonNull
    public final org.apmem.tools.layouts.FlowLayout vSentenceContainer;
    /**
     * Stores the views that a subclass takes from its mapped array; neither field can be
     * reassigned.
     */
    protected FragmentFindErrorsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View fakeView
        , org.apmem.tools.layouts.FlowLayout vSentenceContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fakeView = fakeView;
        this.vSentenceContainer = vSentenceContainer;
    }
    @NonNull
    public static FragmentFindErrorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the default component; root and attachToRoot follow the rules of
        // LayoutInflater.inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentFindErrorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds because the library returns the binding registered for this layout id.
        return (FragmentFindErrorsBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_find_errors, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentFindErrorsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentFindErrorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent and attach set to false, the caller must attach getRoot() itself.
        return (FragmentFindErrorsBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_find_errors, null, false, bindingComponent);
    }
    public static FragmentFindErrorsBinding bind(@NonNull View view) {
        // Binds a view tree already inflated from this layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentFindErrorsBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Passing the layout id lets the library build the binding for this layout.
        return (FragmentFindErrorsBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_find_errors);
    }
}

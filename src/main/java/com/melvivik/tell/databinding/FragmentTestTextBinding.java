/*
 * Gives typed access to the TextView of the fragment_test_text layout. The static inflate and bind
 * overloads all resolve to ViewDataBinding.inflateInternal or the library's static bind with that
 * layout id. The overloads that take no component fill in DataBindingUtil.getDefaultComponent().
 * The concrete subclass finds tvText during view mapping and hands it to the protected
 * constructor, which stores it.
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
 * Typed holder for the fragment_test_text layout.
 */
public abstract class FragmentTestTextBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView tvText;
    /**
     * Receives the TextView already located and cast by the subclass and keeps it in a final
     * field.
     */
    protected FragmentTestTextBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView tvText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tvText = tvText;
    }
    @NonNull
    public static FragmentTestTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the new view is added to root. A null root is accepted.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentTestTextBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_text, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestTextBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component and then the detached form below.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Null parent and false leave the returned root detached for the caller to place.
        return (FragmentTestTextBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_text, null, false, bindingComponent);
    }
    public static FragmentTestTextBinding bind(@NonNull View view) {
        // Binds to an existing view of this layout rather than creating one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestTextBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id lets the library pick the binding class for the view.
        return (FragmentTestTextBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_text);
    }
}

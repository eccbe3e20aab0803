/*
 * Gives typed, non-null access to the LinearLayout with an id in fragment_test_read_words. An
 * instance comes from one of the inflate overloads, which create the view tree, or from bind,
 * which wraps a tree already inflated from this layout. The overloads without a binding component
 * pass DataBindingUtil's default to the overloads that take one. A subclass constructor sets the
 * final field once.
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
 * Typed holder for the fragment_test_read_words layout.
 */
public abstract class FragmentTestReadWordsBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout llWordsContainer;
    /**
     * The single view parameter is assigned to the final field, so it cannot change after
     * construction. The local field count goes straight to ViewDataBinding.
     */
    protected FragmentTestReadWordsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout llWordsContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llWordsContainer = llWordsContainer;
    }
    @NonNull
    public static FragmentTestReadWordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the view is added to root; with false, root only supplies layout
        // parameters and the caller adds the view.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestReadWordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates fragment_test_read_words and returns its binding, and this cast
        // narrows it to the typed class.
        return (FragmentTestReadWordsBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_read_words, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestReadWordsBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so the root is not attached and gets no container layout parameters.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestReadWordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FragmentTestReadWordsBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_read_words, null, false, bindingComponent);
    }
    public static FragmentTestReadWordsBinding bind(@NonNull View view) {
        // Use this for a view already inflated from fragment_test_read_words; nothing new is
        // inflated.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestReadWordsBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id passed here tells ViewDataBinding which layout the given view belongs to.
        return (FragmentTestReadWordsBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_read_words);
    }
}

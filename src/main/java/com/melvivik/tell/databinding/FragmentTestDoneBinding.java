/*
 * Gives typed, non-null access to the five views with ids in the fragment_test_done layout: a
 * Button, a LinearLayout, a ProgressBar and two TextViews. Callers get an instance in one of two
 * ways: an inflate overload builds the view tree and its binding, while bind wraps a tree that was
 * already inflated. The overloads without a binding component forward to the ones that take one,
 * passing DataBindingUtil's default. The concrete subclass sets each final field once in its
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
 * Typed holder for the fragment_test_done layout.
 */
public abstract class FragmentTestDoneBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button btnSignOut;
    @NonNull
    public final android.widget.LinearLayout llDownloadContainer;
    @NonNull
    public final android.widget.ProgressBar pbDownloadProgress;
    @NonNull
    public final android.widget.TextView tvDownloadProgress;
    @NonNull
    public final android.widget.TextView tvTestDoneDesc;
    /**
     * Parameters run in field-name order, not slot order, so FragmentTestDoneBindingImpl passes
     * slot 5 first for the button. The local field count goes straight to ViewDataBinding.
     */
    protected FragmentTestDoneBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnSignOut
        , android.widget.LinearLayout llDownloadContainer
        , android.widget.ProgressBar pbDownloadProgress
        , android.widget.TextView tvDownloadProgress
        , android.widget.TextView tvTestDoneDesc
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSignOut = btnSignOut;
        this.llDownloadContainer = llDownloadContainer;
        this.pbDownloadProgress = pbDownloadProgress;
        this.tvDownloadProgress = tvDownloadProgress;
        this.tvTestDoneDesc = tvTestDoneDesc;
    }
    @NonNull
    public static FragmentTestDoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the inflated view is also added to root; with false, root only
        // supplies layout parameters and the caller adds the view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestDoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates fragment_test_done and returns its binding, and this cast
        // narrows it to the typed class.
        return (FragmentTestDoneBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_done, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestDoneBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so the root view gets no container layout parameters and is not
        // attached anywhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestDoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FragmentTestDoneBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_done, null, false, bindingComponent);
    }
    /**
     * Use this for a view already inflated from fragment_test_done; it wraps the view and inflates
     * nothing new.
     */
    public static FragmentTestDoneBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestDoneBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentTestDoneBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_done);
    }
}

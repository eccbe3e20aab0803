/*
 * Gives typed access to the ProgressBar and the LinearLayout of the fragment_test_video layout.
 * The protected constructor stores both in final fields after FragmentTestVideoBindingImpl locates
 * them. Every inflate overload funnels into ViewDataBinding.inflateInternal, and each bind
 * overload funnels into the library's static bind, always with that layout id. The overloads that
 * omit a component substitute DataBindingUtil.getDefaultComponent().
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
 * Typed holder for the fragment_test_video layout.
 */
public abstract class FragmentTestVideoBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ProgressBar pbVideoProgress;
    @NonNull
    public final android.widget.LinearLayout vVideoContainer;
    /**
     * The parameter order here is the progress bar and then the container. The subclass must pass
     * its mapped slots in this order, not in slot order.
     */
    protected FragmentTestVideoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ProgressBar pbVideoProgress
        , android.widget.LinearLayout vVideoContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pbVideoProgress = pbVideoProgress;
        this.vVideoContainer = vVideoContainer;
    }
    @NonNull
    public static FragmentTestVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The view is added to root only when attachToRoot is true, and root may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentTestVideoBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_video, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestVideoBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses the default component and the detached form below.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Null parent and false return a root that is not yet in any hierarchy.
        return (FragmentTestVideoBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_video, null, false, bindingComponent);
    }
    public static FragmentTestVideoBinding bind(@NonNull View view) {
        // Wraps an existing view of this layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestVideoBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id tells the library which binding class to create.
        return (FragmentTestVideoBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_video);
    }
}

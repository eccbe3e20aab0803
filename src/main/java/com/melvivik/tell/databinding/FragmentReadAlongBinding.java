/*
 * Exposes the read-along layout's picture ImageView and video container LinearLayout as typed
 * fields. Every inflate and bind factory goes through the data binding library with
 * R.layout.fragment_read_along. The overloads that take no component fill in
 * DataBindingUtil.getDefaultComponent(). inflate builds a new view tree, while bind wraps one that
 * was already inflated from this layout.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvivik.tell.R;

public abstract class FragmentReadAlongBinding extends ViewDataBinding {
    @NonNull
    public final ImageView ivPicture;
    @NonNull
    public final LinearLayout vVideoContainer;
    /**
     * _localFieldCount goes to the library as the number of observed fields; the two views are
     * stored once here and, being final, never change.
     */
    protected FragmentReadAlongBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivPicture
        , LinearLayout vVideoContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivPicture = ivPicture;
        this.vVideoContainer = vVideoContainer;
    }
    @NonNull
    public static FragmentReadAlongBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentReadAlongBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot false, the returned root view is not added to the parent that was
        // passed in.
        return (FragmentReadAlongBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_read_along, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentReadAlongBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentReadAlongBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Same as the four-argument form with no parent and no attaching, so the caller must add
        // the root view itself.
        return (FragmentReadAlongBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_read_along, null, false, bindingComponent);
    }
    public static FragmentReadAlongBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentReadAlongBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast only holds if view was inflated from fragment_read_along, because bind looks up
        // the binding class by that layout id.
        return (FragmentReadAlongBinding)bind(bindingComponent, view, R.layout.fragment_read_along);
    }
}

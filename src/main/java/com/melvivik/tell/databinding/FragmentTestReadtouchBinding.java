/*
 * Gives callers typed access to the two ImageViews and the RelativeLayout of the
 * fragment_test_readtouch layout. Every inflate overload ends in ViewDataBinding.inflateInternal
 * with that layout id, and both bind overloads end in the library's static bind with the same id.
 * The overloads without a component argument supply DataBindingUtil.getDefaultComponent(). The
 * concrete FragmentTestReadtouchBindingImpl finds the three views and passes them to the
 * constructor, which stores them in final fields.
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
 * Typed holder for the fragment_test_readtouch layout.
 */
public abstract class FragmentTestReadtouchBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivTestBackground;
    @NonNull
    public final android.widget.ImageView ivTestPrompt;
    @NonNull
    public final android.widget.RelativeLayout rlTestPicturesContainer;
    /**
     * The views arrive already located and cast by the subclass. Each is assigned once here, so
     * callers can keep the references for the binding's lifetime.
     */
    protected FragmentTestReadtouchBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivTestBackground
        , android.widget.ImageView ivTestPrompt
        , android.widget.RelativeLayout rlTestPicturesContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivTestBackground = ivTestBackground;
        this.ivTestPrompt = ivTestPrompt;
        this.rlTestPicturesContainer = rlTestPicturesContainer;
    }
    @NonNull
    public static FragmentTestReadtouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Follows LayoutInflater rules: root may be null, and the inflated view is added to root
        // only when attachToRoot is true.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestReadtouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentTestReadtouchBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_readtouch, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestReadtouchBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the next overload but with the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestReadtouchBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent and false, so the returned binding's root is detached and gets no
        // layout parameters from a parent.
        return (FragmentTestReadtouchBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_readtouch, null, false, bindingComponent);
    }
    public static FragmentTestReadtouchBinding bind(@NonNull View view) {
        // Wraps a view already inflated from this layout instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestReadtouchBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id lets the library's bind choose the binding class that matches this view.
        return (FragmentTestReadtouchBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_readtouch);
    }
}

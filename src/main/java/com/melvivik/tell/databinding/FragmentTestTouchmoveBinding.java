/*
 * Gives typed access to the ImageView and the RelativeLayout of the fragment_test_touchmove
 * layout. Both views are stored in final fields by the protected constructor, which receives them
 * already located by FragmentTestTouchmoveBindingImpl. Every inflate overload reaches
 * ViewDataBinding.inflateInternal, and each bind overload reaches the library's static bind,
 * always with that layout id. The overloads without a component argument supply
 * DataBindingUtil.getDefaultComponent().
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
 * Typed holder for the fragment_test_touchmove layout.
 */
public abstract class FragmentTestTouchmoveBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivTestBackground;
    @NonNull
    public final android.widget.RelativeLayout rlTestPicturesContainer;
    /**
     * The two views arrive already cast by the subclass and are assigned once, so the references
     * stay fixed for the binding's lifetime.
     */
    protected FragmentTestTouchmoveBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivTestBackground
        , android.widget.RelativeLayout rlTestPicturesContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivTestBackground = ivTestBackground;
        this.rlTestPicturesContainer = rlTestPicturesContainer;
    }
    @NonNull
    public static FragmentTestTouchmoveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is false the view is not added to root, though a non-null root still
        // supplies layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestTouchmoveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentTestTouchmoveBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_touchmove, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestTouchmoveBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component to the detached overload below.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestTouchmoveBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent and false produce a root that the caller must attach itself.
        return (FragmentTestTouchmoveBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_touchmove, null, false, bindingComponent);
    }
    public static FragmentTestTouchmoveBinding bind(@NonNull View view) {
        // Binds a view already inflated from this layout instead of inflating a new one.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestTouchmoveBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id lets the library select the matching binding class.
        return (FragmentTestTouchmoveBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_touchmove);
    }
}

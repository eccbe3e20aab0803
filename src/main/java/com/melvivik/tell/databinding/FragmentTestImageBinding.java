/*
 * Gives typed, non-null access to the single ImageView with an id in the fragment_test_image
 * layout. A caller gets an instance by inflating the layout through an inflate overload or by
 * wrapping an existing view with bind. The overloads without a binding component forward to those
 * with one, passing DataBindingUtil's default. The subclass constructor sets the field once, and
 * it is final.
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
 * Typed holder for the fragment_test_image layout.
 */
public abstract class FragmentTestImageBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivPicture;
    /**
     * FragmentTestImageBindingImpl passes the view it finds at slot 1 of its bindings array.
     */
    protected FragmentTestImageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivPicture
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivPicture = ivPicture;
    }
    @NonNull
    public static FragmentTestImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the new view is added to root; with false, root only supplies
        // layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast narrows the binding that inflateInternal returns for fragment_test_image.
        return (FragmentTestImageBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_image, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestImageBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so nothing is attached and no container layout parameters
        // apply.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FragmentTestImageBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_image, null, false, bindingComponent);
    }
    public static FragmentTestImageBinding bind(@NonNull View view) {
        // Wraps a view already inflated from fragment_test_image.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestImageBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentTestImageBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_image);
    }
}

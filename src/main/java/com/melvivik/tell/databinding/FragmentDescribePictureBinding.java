/*
 * Declares typed fields for the four views of the describe-picture layout, plus static ways to get
 * an instance, either by inflating a new tree or by binding one that already exists. Each helper
 * that takes no component adds the default component and forwards to an overload that calls the
 * library with this layout's resource id. That overload then casts the result to this type. A
 * subclass fills the four final fields through the protected constructor.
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
 * Typed holder for the fragment_describe_picture layout.
 */
public abstract class FragmentDescribePictureBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.EditText etDescription;
    @NonNull
    public final android.widget.ImageView ivPictureToDescribe;
    @NonNull
    public final android.widget.ScrollView svImageContent;
    @NonNull
    public final android.widget.RelativeLayout vImageContent;
    /**
     * Each field is assigned once here and never changes; _localFieldCount tells the parent how
     * many observable fields it must track.
     */
    protected FragmentDescribePictureBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.EditText etDescription
        , android.widget.ImageView ivPictureToDescribe
        , android.widget.ScrollView svImageContent
        , android.widget.RelativeLayout vImageContent
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.etDescription = etDescription;
        this.ivPictureToDescribe = ivPictureToDescribe;
        this.svImageContent = svImageContent;
        this.vImageContent = vImageContent;
    }
    @NonNull
    public static FragmentDescribePictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the app-wide default component; root and attachToRoot have the same
        // meaning as in LayoutInflater.inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentDescribePictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast holds because the library builds the binding class registered for this layout
        // id; the component passed in is handed to the binding it creates.
        return (FragmentDescribePictureBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_describe_picture, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentDescribePictureBinding inflate(@NonNull LayoutInflater inflater) {
        // This form takes no parent, so the tree is inflated without being attached to anything.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentDescribePictureBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent and attach set to false, the caller must add getRoot() to a container
        // itself.
        return (FragmentDescribePictureBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_describe_picture, null, false, bindingComponent);
    }
    public static FragmentDescribePictureBinding bind(@NonNull View view) {
        // Wraps a view tree already inflated from this layout, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentDescribePictureBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Passes this layout's id to the parent's static bind, so the result is the same binding
        // type that inflate returns.
        return (FragmentDescribePictureBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_describe_picture);
    }
}

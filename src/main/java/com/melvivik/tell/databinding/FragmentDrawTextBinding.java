/*
 * Exposes the four views of the draw-text layout as typed final fields, one of them a project
 * DrawTextView. It also offers static inflate and bind entry points, all of which resolve to this
 * layout's resource id. The overloads without a component fill in the default one and forward to
 * the deprecated overloads, which call the library and cast what it returns.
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
 * Typed holder for the fragment_draw_text layout.
 */
public abstract class FragmentDrawTextBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivDrawTextBg;
    @NonNull
    public final android.widget.ImageView ivEraser;
    @NonNull
    public final android.widget.RelativeLayout rlDrawText;
    @NonNull
    public final com.melvivik.tell.components.DrawTextView vDrawText;
    /**
     * The fields are final and set once, so callers can read them directly after inflate or bind.
     */
    protected FragmentDrawTextBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivDrawTextBg
        , android.widget.ImageView ivEraser
        , android.widget.RelativeLayout rlDrawText
        , com.melvivik.tell.components.DrawTextView vDrawText
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivDrawTextBg = ivDrawTextBg;
        this.ivEraser = ivEraser;
        this.rlDrawText = rlDrawText;
        this.vDrawText = vDrawText;
    }
    @NonNull
    public static FragmentDrawTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the default component; root and attachToRoot behave as in
        // LayoutInflater.inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentDrawTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The library inflates this layout id and returns the binding built for it, and the cast
        // narrows it to the declared type.
        return (FragmentDrawTextBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_draw_text, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentDrawTextBinding inflate(@NonNull LayoutInflater inflater) {
        // This form has no parent, so the tree is inflated without being attached to anything.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentDrawTextBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent and attach set to false, the caller must add getRoot() to a container
        // itself.
        return (FragmentDrawTextBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_draw_text, null, false, bindingComponent);
    }
    public static FragmentDrawTextBinding bind(@NonNull View view) {
        // Wraps a view tree already inflated from this layout, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentDrawTextBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id lets the library build the binding class that matches this layout for the
        // given view.
        return (FragmentDrawTextBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_draw_text);
    }
}

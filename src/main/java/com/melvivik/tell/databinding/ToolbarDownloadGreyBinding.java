/*
 * Gives callers a binding object for the toolbar_download_grey layout, which declares no view
 * fields, so the root from the base class is the only view it offers. The inflate overloads
 * without a component forward to siblings with DataBindingUtil.getDefaultComponent(). Those
 * component-taking overloads pass the toolbar_download_grey layout id to
 * ViewDataBinding.inflateInternal and cast the result. The bind pair does the same for a view
 * already inflated from this layout.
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
 * Typed holder for the toolbar_download_grey layout; it has no views to expose.
 */
public abstract class ToolbarDownloadGreyBinding extends ViewDataBinding {
    /**
     * Passes straight through to ViewDataBinding; there are no views to store for this layout.
     */
    protected ToolbarDownloadGreyBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static ToolbarDownloadGreyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only lends layout parameters and the caller must add the
        // returned view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ToolbarDownloadGreyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ToolbarDownloadGreyBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.toolbar_download_grey, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ToolbarDownloadGreyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ToolbarDownloadGreyBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates without a parent, so the returned root has no container layout parameters yet.
        return (ToolbarDownloadGreyBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.toolbar_download_grey, null, false, bindingComponent);
    }
    public static ToolbarDownloadGreyBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ToolbarDownloadGreyBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException if the binding found for the view is of another
        // layout type.
        return (ToolbarDownloadGreyBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.toolbar_download_grey);
    }
}

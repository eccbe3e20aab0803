/*
 * Gives callers a binding object for the row_upload_header layout, which declares no child view
 * fields, so only the root view from the base class is reachable. The inflate overloads without a
 * component forward to their siblings with DataBindingUtil.getDefaultComponent(). The
 * component-taking overloads pass the row_upload_header layout id to
 * ViewDataBinding.inflateInternal and cast the result. The bind pair wraps a view already inflated
 * from this layout in the same way.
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
 * Typed holder for the row_upload_header layout; it has no views to expose.
 */
public abstract class RowUploadHeaderBinding extends ViewDataBinding {
    /**
     * Passes everything through to ViewDataBinding; there are no view fields to fill for this
     * layout.
     */
    protected RowUploadHeaderBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    @NonNull
    public static RowUploadHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot decides whether the inflated view is added to root right away; with false,
        // root only provides layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static RowUploadHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (RowUploadHeaderBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.row_upload_header, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RowUploadHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static RowUploadHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent, the inflated root carries no container layout parameters until the
        // caller adds it.
        return (RowUploadHeaderBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.row_upload_header, null, false, bindingComponent);
    }
    public static RowUploadHeaderBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RowUploadHeaderBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException when the binding found for the view is not a
        // RowUploadHeaderBinding.
        return (RowUploadHeaderBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.row_upload_header);
    }
}

/*
 * Gives callers typed access to the six views of the row_upload_status layout: the
 * ProgressRotateView ivUploadStatus and the TextViews tvTellId, tvTestCode, tvTestEnd, tvTestStart
 * and tvUploadStatus. The fields are final and assigned only in the constructor, so one binding
 * always refers to the views of one inflated row. Inflate overloads without a component forward
 * with DataBindingUtil.getDefaultComponent() to siblings that call ViewDataBinding.inflateInternal
 * with this layout id and cast the result. The bind pair does the same for a view already inflated
 * from this layout.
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
 * Typed holder for the row_upload_status layout.
 */
public abstract class RowUploadStatusBinding extends ViewDataBinding {
    /**
     * A ProgressRotateView from this app's components package rather than a framework widget; the
     * concrete binding casts slot 6 to this type.
     */
    @NonNull
    public final com.melvivik.tell.components.ProgressRotateView ivUploadStatus;
    @NonNull
    public final android.widget.TextView tvTellId;
    @NonNull
    public final android.widget.TextView tvTestCode;
    @NonNull
    public final android.widget.TextView tvTestEnd;
    @NonNull
    public final android.widget.TextView tvTestStart;
    @NonNull
    public final android.widget.TextView tvUploadStatus;
    /**
     * Parameters run in alphabetical order of the fields, not in the slot order of the concrete
     * binding, so the subclass must match each view to its parameter by name.
     */
    protected RowUploadStatusBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.melvivik.tell.components.ProgressRotateView ivUploadStatus
        , android.widget.TextView tvTellId
        , android.widget.TextView tvTestCode
        , android.widget.TextView tvTestEnd
        , android.widget.TextView tvTestStart
        , android.widget.TextView tvUploadStatus
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivUploadStatus = ivUploadStatus;
        this.tvTellId = tvTellId;
        this.tvTestCode = tvTestCode;
        this.tvTestEnd = tvTestEnd;
        this.tvTestStart = tvTestStart;
        this.tvUploadStatus = tvUploadStatus;
    }
    @NonNull
    public static RowUploadStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only lends layout parameters to the row, and the caller
        // adds the returned root itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static RowUploadStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (RowUploadStatusBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.row_upload_status, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static RowUploadStatusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static RowUploadStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent is passed and nothing is attached, so the row has no container layout
        // parameters yet.
        return (RowUploadStatusBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.row_upload_status, null, false, bindingComponent);
    }
    public static RowUploadStatusBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static RowUploadStatusBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException if the binding found for the view belongs to another
        // layout type.
        return (RowUploadStatusBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.row_upload_status);
    }
}

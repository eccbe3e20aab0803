/*
 * Gives typed access to the download_grade_band layout: its progress bar and text view become
 * public final fields. Every inflate or bind overload without a component argument forwards
 * DataBindingUtil.getDefaultComponent() to a deprecated overload. That overload casts the
 * library's result to this type, and the concrete DownloadGradeBandBindingImpl fills the fields.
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
 * Typed holder for the download_grade_band layout.
 */
public abstract class DownloadGradeBandBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ProgressBar pbDownloadProgressGrade;
    @NonNull
    public final android.widget.TextView tvDownloadProgressGrade;
    /**
     * Called only by subclasses; DownloadGradeBandBindingImpl passes 0 observed fields, the
     * progress bar first and the text view second.
     */
    protected DownloadGradeBandBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ProgressBar pbDownloadProgressGrade
        , android.widget.TextView tvDownloadProgressGrade
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.pbDownloadProgressGrade = pbDownloadProgressGrade;
        this.tvDownloadProgressGrade = tvDownloadProgressGrade;
    }
    /**
     * When attachToRoot is false, root serves only for layout parameters and keeps no reference to
     * the new view.
     */
    @NonNull
    public static DownloadGradeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DownloadGradeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast succeeds only while the library maps R.layout.download_grade_band to this
        // binding type; otherwise it throws ClassCastException.
        return (DownloadGradeBandBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.download_grade_band, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static DownloadGradeBandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static DownloadGradeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no root at all, the inflated view gets no parent layout parameters and stays
        // detached.
        return (DownloadGradeBandBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.download_grade_band, null, false, bindingComponent);
    }
    /**
     * Binds a view inflated earlier from download_grade_band rather than creating a new one.
     */
    public static DownloadGradeBandBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static DownloadGradeBandBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (DownloadGradeBandBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.download_grade_band);
    }
}

/*
 * Static factories produce a ViewSettingsDownloadGradeBandBinding by inflating
 * view_settings_download_grade_band or by binding a view already inflated from it, and they cast
 * the library result to this type. Overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to their deprecated twins, which make the one call into
 * ViewDataBinding. Two views are exposed, the CheckBox cbGradeBand and the LinearLayout
 * llGradeBand, and the concrete subclass hands both in once through the protected constructor.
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
 * Typed holder for the view_settings_download_grade_band layout.
 */
public abstract class ViewSettingsDownloadGradeBandBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.CheckBox cbGradeBand;
    /**
     * In the concrete subclass this is the layout's root view, taken from index 0 of the mapped
     * bindings.
     */
    @NonNull
    public final android.widget.LinearLayout llGradeBand;
    protected ViewSettingsDownloadGradeBandBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.CheckBox cbGradeBand
        , android.widget.LinearLayout llGradeBand
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cbGradeBand = cbGradeBand;
        this.llGradeBand = llGradeBand;
    }
    @NonNull
    public static ViewSettingsDownloadGradeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the inflated layout to root; with false, root only supplies
        // layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ViewSettingsDownloadGradeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ViewSettingsDownloadGradeBandBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.view_settings_download_grade_band, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ViewSettingsDownloadGradeBandBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ViewSettingsDownloadGradeBandBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and attachToRoot false, so the returned root is detached.
        return (ViewSettingsDownloadGradeBandBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.view_settings_download_grade_band, null, false, bindingComponent);
    }
    public static ViewSettingsDownloadGradeBandBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ViewSettingsDownloadGradeBandBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds to a view already inflated from this layout; the cast assumes the library resolves
        // that layout to this binding type.
        return (ViewSettingsDownloadGradeBandBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.view_settings_download_grade_band);
    }
}

/*
 * Gives typed, final access to the twelve views of the settings-download layout. Among them are
 * two buttons, a custom GradeBandsDownloadView, several text views, a progress bar and two
 * LinearLayouts. Static inflate and bind helpers resolve this layout's id through the library and
 * cast the resulting binding to this type, adding the default component when none is passed. A
 * subclass supplies every view through the protected constructor, in parameter order.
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
 * Typed holder for the fragment_settings_download layout.
 */
public abstract class FragmentSettingsDownloadBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Button btnCancelDownload;
    @NonNull
    public final android.widget.Button btnDownload;
    @NonNull
    public final com.melvivik.tell.components.GradeBandsDownloadView gradeBrandsDownload;
    @NonNull
    public final android.widget.LinearLayout llDownloadGradeBandsProgress;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView tvAvailableCapacity;
    @NonNull
    public final android.widget.TextView tvCapacityWarning;
    @NonNull
    public final android.widget.TextView tvDownloadError;
    @NonNull
    public final android.widget.TextView tvDownloadSuccessful;
    @NonNull
    public final android.widget.TextView vBack;
    @NonNull
    public final android.widget.LinearLayout vCheckboxContainer;
    @NonNull
    public final android.widget.ProgressBar vProgress;
    /**
     * Parameters come in alphabetical order of the field names, not in layout order, so a subclass
     * must pass each array slot to the matching parameter.
     */
    protected FragmentSettingsDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnCancelDownload
        , android.widget.Button btnDownload
        , com.melvivik.tell.components.GradeBandsDownloadView gradeBrandsDownload
        , android.widget.LinearLayout llDownloadGradeBandsProgress
        , android.widget.TextView title
        , android.widget.TextView tvAvailableCapacity
        , android.widget.TextView tvCapacityWarning
        , android.widget.TextView tvDownloadError
        , android.widget.TextView tvDownloadSuccessful
        , android.widget.TextView vBack
        , android.widget.LinearLayout vCheckboxContainer
        , android.widget.ProgressBar vProgress
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Each field is assigned exactly once, so the references stay fixed for the life of the
        // binding.
        this.btnCancelDownload = btnCancelDownload;
        this.btnDownload = btnDownload;
        this.gradeBrandsDownload = gradeBrandsDownload;
        this.llDownloadGradeBandsProgress = llDownloadGradeBandsProgress;
        this.title = title;
        this.tvAvailableCapacity = tvAvailableCapacity;
        this.tvCapacityWarning = tvCapacityWarning;
        this.tvDownloadError = tvDownloadError;
        this.tvDownloadSuccessful = tvDownloadSuccessful;
        this.vBack = vBack;
        this.vCheckboxContainer = vCheckboxContainer;
        this.vProgress = vProgress;
    }
    @NonNull
    public static FragmentSettingsDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the default component; root and attachToRoot follow
        // LayoutInflater.inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The library inflates this layout id and builds its registered binding, which the cast
        // narrows to this type.
        return (FragmentSettingsDownloadBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_settings_download, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSettingsDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent and attach set to false, the caller must add getRoot() to a container
        // itself.
        return (FragmentSettingsDownloadBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_settings_download, null, false, bindingComponent);
    }
    public static FragmentSettingsDownloadBinding bind(@NonNull View view) {
        // Binds a view tree already inflated from this layout, using the default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentSettingsDownloadBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Passing the layout id lets the library build the binding that belongs to this layout.
        return (FragmentSettingsDownloadBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_settings_download);
    }
}

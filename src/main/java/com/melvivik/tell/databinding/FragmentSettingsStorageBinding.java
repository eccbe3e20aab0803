/*
 * Exposes the seven id-bearing views of the fragment_settings_storage layout as public final
 * fields and offers static ways to obtain an instance. The inflate overloads pass this layout's id
 * to ViewDataBinding.inflateInternal, while the bind overloads attach to a view tree that already
 * exists. Each short overload fills in DataBindingUtil.getDefaultComponent() and forwards to its
 * longer form. FragmentSettingsStorageBindingImpl supplies the views to the protected constructor,
 * which only stores them.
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
 * Typed holder for the fragment_settings_storage layout.
 */
public abstract class FragmentSettingsStorageBinding extends ViewDataBinding {
    /**
     * Every view field is assigned once in the constructor and never changes afterwards; the
     * annotation tells callers they may skip null checks, but nothing here enforces that.
     */
    @NonNull
    public final com.melvivik.tell.components.GradeBandsCirclesView brandCircles;
    @NonNull
    public final android.widget.Button btnSave;
    @NonNull
    public final android.widget.SeekBar sbSlider;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView tvSelectedCapacity1;
    @NonNull
    public final android.widget.TextView tvSelectedCapacity2;
    @NonNull
    public final android.widget.TextView vBack;
    protected FragmentSettingsStorageBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.melvivik.tell.components.GradeBandsCirclesView brandCircles
        , android.widget.Button btnSave
        , android.widget.SeekBar sbSlider
        , android.widget.TextView title
        , android.widget.TextView tvSelectedCapacity1
        , android.widget.TextView tvSelectedCapacity2
        , android.widget.TextView vBack
        ) {
        // _localFieldCount sets how many observable fields the base class watches;
        // FragmentSettingsStorageBindingImpl passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.brandCircles = brandCircles;
        this.btnSave = btnSave;
        this.sbSlider = sbSlider;
        this.title = title;
        this.tvSelectedCapacity1 = tvSelectedCapacity1;
        this.tvSelectedCapacity2 = tvSelectedCapacity2;
        this.vBack = vBack;
    }
    @NonNull
    public static FragmentSettingsStorageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true the inflated layout is added to root; with false, root only
        // supplies layout parameters and the caller adds the view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsStorageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentSettingsStorageBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_settings_storage, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSettingsStorageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsStorageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with a null parent and attachToRoot false, so the returned root has no parent
        // layout parameters until the caller places it.
        return (FragmentSettingsStorageBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_settings_storage, null, false, bindingComponent);
    }
    public static FragmentSettingsStorageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentSettingsStorageBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Wraps an already inflated tree instead of inflating a new one; the layout id lets the
        // data binding library choose which binding class to build for view.
        return (FragmentSettingsStorageBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_settings_storage);
    }
}

/*
 * Exposes the nine id-bearing views of the fragment_settings_storage_selection layout as public
 * final fields: two checkboxes, each inside its own row layout, three text views, a back view and
 * a save button. The static inflate overloads create the tree through
 * ViewDataBinding.inflateInternal with this layout's id, and the bind overloads wrap a tree that
 * already exists. Each overload without a component argument supplies
 * DataBindingUtil.getDefaultComponent() and delegates to the deprecated variant that takes one.
 * The protected constructor stores the views handed over by
 * FragmentSettingsStorageSelectionBindingImpl.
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
 * Typed holder for the fragment_settings_storage_selection layout.
 */
public abstract class FragmentSettingsStorageSelectionBinding extends ViewDataBinding {
    /**
     * Fields are set once in the constructor; the annotation promises non-null values to callers
     * but does not check them.
     */
    @NonNull
    public final android.widget.Button btnSave;
    @NonNull
    public final android.widget.CheckBox cbStorageExternal;
    @NonNull
    public final android.widget.CheckBox cbStorageInternal;
    /**
     * Both row containers are exposed separately from the checkboxes they hold, so callers can
     * reach a whole row as well as its checkbox.
     */
    @NonNull
    public final android.widget.LinearLayout llStorageExternal;
    @NonNull
    public final android.widget.LinearLayout llStorageInternal;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView tvStorageChanged;
    @NonNull
    public final android.widget.TextView tvStorageRemoveWarning;
    @NonNull
    public final android.widget.TextView vBack;
    protected FragmentSettingsStorageSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnSave
        , android.widget.CheckBox cbStorageExternal
        , android.widget.CheckBox cbStorageInternal
        , android.widget.LinearLayout llStorageExternal
        , android.widget.LinearLayout llStorageInternal
        , android.widget.TextView title
        , android.widget.TextView tvStorageChanged
        , android.widget.TextView tvStorageRemoveWarning
        , android.widget.TextView vBack
        ) {
        // The base class sizes its table of observed fields from _localFieldCount; the subclass
        // passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSave = btnSave;
        this.cbStorageExternal = cbStorageExternal;
        this.cbStorageInternal = cbStorageInternal;
        this.llStorageExternal = llStorageExternal;
        this.llStorageInternal = llStorageInternal;
        this.title = title;
        this.tvStorageChanged = tvStorageChanged;
        this.tvStorageRemoveWarning = tvStorageRemoveWarning;
        this.vBack = vBack;
    }
    @NonNull
    public static FragmentSettingsStorageSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is false, root only provides layout parameters; when it is true, the
        // inflated view is also added to root.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsStorageSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentSettingsStorageSelectionBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_settings_storage_selection, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSettingsStorageSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsStorageSelectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Passes a null parent and false, so the caller must attach the returned root to a
        // container itself.
        return (FragmentSettingsStorageSelectionBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_settings_storage_selection, null, false, bindingComponent);
    }
    public static FragmentSettingsStorageSelectionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentSettingsStorageSelectionBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Uses the existing tree under view instead of inflating; the layout id tells the data
        // binding library which binding class to create.
        return (FragmentSettingsStorageSelectionBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_settings_storage_selection);
    }
}

/*
 * Exposes the settings layout as typed fields: three buttons, a terms container, an
 * acknowledgement text and two included toolbar bindings. The constructor registers both toolbars
 * as contained bindings, so that they take part in this binding's refresh cycle. The static
 * inflate and bind overloads all go through R.layout.fragment_settings, and the forms without a
 * component use DataBindingUtil.getDefaultComponent().
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MagicTextButton;

public abstract class FragmentSettingsBinding extends ViewDataBinding {
    @NonNull
    public final MagicTextButton btnDownload;
    @NonNull
    public final MagicTextButton btnStorage;
    @NonNull
    public final MagicTextButton btnStorageSelection;
    /**
     * A child binding, not a view; its own fields give access to the toolbar's views.
     */
    @NonNull
    public final ToolbarBlueBinding include;
    @NonNull
    public final ToolbarHomeBinding include2;
    @NonNull
    public final LinearLayout terms;
    @NonNull
    public final TextView tvTosAck;
    /**
     * Parameter order is alphabetical; FragmentSettingsBindingImpl passes slots 5, 3, 1, 8, 9, 10,
     * 7 in this order.
     */
    protected FragmentSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , MagicTextButton btnDownload
        , MagicTextButton btnStorage
        , MagicTextButton btnStorageSelection
        , ToolbarBlueBinding include
        , ToolbarHomeBinding include2
        , LinearLayout terms
        , TextView tvTosAck
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnDownload = btnDownload;
        this.btnStorage = btnStorage;
        this.btnStorageSelection = btnStorageSelection;
        this.include = include;
        // Makes include a child of this binding, so its rebind requests go through this binding
        // rather than being scheduled on their own.
        setContainedBinding(this.include);
        this.include2 = include2;
        // Registered in the same way as include; both must be set before the subclass calls
        // invalidateAll on them.
        setContainedBinding(this.include2);
        this.terms = terms;
        this.tvTosAck = tvTosAck;
    }
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Returns a FragmentSettingsBinding whose concrete class the library chooses from the
        // fragment_settings layout id.
        return (FragmentSettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_settings, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent, the root view is left detached for the caller to add.
        return (FragmentSettingsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_settings, null, false, bindingComponent);
    }
    public static FragmentSettingsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentSettingsBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // view must come from fragment_settings, or the cast to this type fails.
        return (FragmentSettingsBinding)bind(bindingComponent, view, R.layout.fragment_settings);
    }
}

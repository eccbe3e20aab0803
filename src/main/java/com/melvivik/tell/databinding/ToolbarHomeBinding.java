/*
 * Static factories produce a ToolbarHomeBinding by inflating the toolbar_home layout or by binding
 * a view already inflated from it, and they cast the library result to this type. Each overload
 * without a component argument supplies DataBindingUtil.getDefaultComponent() and delegates to its
 * deprecated twin, which makes the one call into ViewDataBinding. The only view exposed is vHome,
 * which the concrete subclass passes in through the protected constructor.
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
 * Typed holder for the toolbar_home layout.
 */
public abstract class ToolbarHomeBinding extends ViewDataBinding {
    /**
     * Final and assigned once in the constructor, so it always points at the view found when the
     * binding was created.
     */
    @NonNull
    public final android.widget.TextView vHome;
    protected ToolbarHomeBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView vHome
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.vHome = vHome;
    }
    @NonNull
    public static ToolbarHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ToolbarHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast depends on inflateInternal returning the binding class that the library maps to
        // R.layout.toolbar_home.
        return (ToolbarHomeBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.toolbar_home, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ToolbarHomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ToolbarHomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With no parent and attachToRoot false, the returned root is detached and the caller must
        // add it to a hierarchy.
        return (ToolbarHomeBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.toolbar_home, null, false, bindingComponent);
    }
    public static ToolbarHomeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ToolbarHomeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ToolbarHomeBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.toolbar_home);
    }
}

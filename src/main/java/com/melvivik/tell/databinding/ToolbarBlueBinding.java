/*
 * Gives callers typed access to the title and vBack TextViews of the toolbar_blue layout. Both
 * fields are final and filled once in the constructor by the concrete binding. Inflate overloads
 * without a component forward with DataBindingUtil.getDefaultComponent() to siblings that pass
 * this layout id to ViewDataBinding.inflateInternal and cast the result. The bind pair wraps a
 * view already inflated from toolbar_blue in the same way, so the inflate route creates new views
 * and the bind route reuses existing ones.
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
 * Typed holder for the toolbar_blue layout.
 */
public abstract class ToolbarBlueBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView vBack;
    /**
     * Parameters are title then vBack, the reverse of their slot numbers in the concrete binding.
     */
    protected ToolbarBlueBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView title
        , android.widget.TextView vBack
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.vBack = vBack;
    }
    @NonNull
    public static ToolbarBlueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller adds the
        // returned toolbar itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ToolbarBlueBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (ToolbarBlueBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.toolbar_blue, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ToolbarBlueBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ToolbarBlueBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent is given, so the toolbar root has no container layout parameters until it is
        // added.
        return (ToolbarBlueBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.toolbar_blue, null, false, bindingComponent);
    }
    public static ToolbarBlueBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ToolbarBlueBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException if the view's binding is of some other type.
        return (ToolbarBlueBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.toolbar_blue);
    }
}

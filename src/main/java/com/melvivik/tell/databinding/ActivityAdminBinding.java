/*
 * Gives typed access to the activity_admin layout: its four views with ids become public final
 * fields, and static inflate and bind methods create the binding. Each overload without a
 * component argument passes DataBindingUtil.getDefaultComponent() to its deprecated twin. That
 * twin casts whatever the data binding library returns to this type; the concrete object is
 * ActivityAdminBindingImpl, whose constructor fills the fields.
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
 * Typed holder for the activity_admin layout.
 */
public abstract class ActivityAdminBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.FrameLayout flAdminFragmentContainer;
    @NonNull
    public final android.widget.LinearLayout llEmptyStepContainer;
    @NonNull
    public final android.widget.LinearLayout llFilledStepContainer;
    @NonNull
    public final android.widget.ScrollView svAdminActivity;
    /**
     * Only subclasses call this. ActivityAdminBindingImpl passes 0 as _localFieldCount, followed
     * by the four views in this parameter order.
     */
    protected ActivityAdminBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.FrameLayout flAdminFragmentContainer
        , android.widget.LinearLayout llEmptyStepContainer
        , android.widget.LinearLayout llFilledStepContainer
        , android.widget.ScrollView svAdminActivity
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flAdminFragmentContainer = flAdminFragmentContainer;
        this.llEmptyStepContainer = llEmptyStepContainer;
        this.llFilledStepContainer = llFilledStepContainer;
        this.svAdminActivity = svAdminActivity;
    }
    /**
     * With attachToRoot false, root only supplies layout parameters and the inflated view is not
     * added to it.
     */
    @NonNull
    public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException if the library returns a binding of another type for
        // R.layout.activity_admin.
        return (ActivityAdminBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.activity_admin, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ActivityAdminBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null root with attachToRoot false gives a detached view that has no parent layout
        // parameters.
        return (ActivityAdminBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.activity_admin, null, false, bindingComponent);
    }
    /**
     * Wraps a view already inflated from activity_admin instead of inflating a new one.
     */
    public static ActivityAdminBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static ActivityAdminBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (ActivityAdminBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.activity_admin);
    }
}

/*
 * Gives callers typed access to the Button and TextView of the grade_item layout, either by
 * inflating that layout or by wrapping a view already inflated from it. Each inflate overload
 * without a component argument forwards to its sibling with DataBindingUtil.getDefaultComponent().
 * The component-taking overloads pass the grade_item layout id to ViewDataBinding.inflateInternal
 * and cast what it returns, and the bind pair does the same for an existing view. The two view
 * fields are final and set once in the constructor, so the subclass must hand over the views of
 * this exact layout.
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
 * Typed holder for the grade_item layout.
 */
public abstract class GradeItemBinding extends ViewDataBinding {
    /**
     * The btnTask button of this layout; being final, it stays the same view object for the life
     * of the binding.
     */
    @NonNull
    public final android.widget.Button btnTask;
    @NonNull
    public final android.widget.TextView tvTaskDescription;
    protected GradeItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Button btnTask
        , android.widget.TextView tvTaskDescription
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnTask = btnTask;
        this.tvTaskDescription = tvTaskDescription;
    }
    @NonNull
    public static GradeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only lends layout parameters to the new view, and the
        // caller must add the returned root itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static GradeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (GradeItemBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.grade_item, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static GradeItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static GradeItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent is given, so the inflated root gets no layout parameters from a container
        // until the caller adds it somewhere.
        return (GradeItemBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.grade_item, null, false, bindingComponent);
    }
    public static GradeItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static GradeItemBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The result is cast to GradeItemBinding, so a binding of any other type found for the
        // view ends in ClassCastException.
        return (GradeItemBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.grade_item);
    }
}

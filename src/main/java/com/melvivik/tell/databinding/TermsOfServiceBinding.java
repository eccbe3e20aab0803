/*
 * Gives callers typed access to the three TextViews of the terms_of_service layout: title,
 * tvTosContent and vBack. The fields are final and set once in the constructor from the views the
 * concrete binding finds. Inflate overloads without a component forward with
 * DataBindingUtil.getDefaultComponent() to siblings that pass this layout id to
 * ViewDataBinding.inflateInternal and cast the result. The bind pair does the same for a view
 * already inflated from terms_of_service, so callers choose inflate for a new view tree and bind
 * for an existing one.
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
 * Typed holder for the terms_of_service layout.
 */
public abstract class TermsOfServiceBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.TextView tvTosContent;
    @NonNull
    public final android.widget.TextView vBack;
    /**
     * Parameters come as title, tvTosContent, vBack, which differs from the slot order the
     * concrete binding uses, so callers must match views by name.
     */
    protected TermsOfServiceBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView title
        , android.widget.TextView tvTosContent
        , android.widget.TextView vBack
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.title = title;
        this.tvTosContent = tvTosContent;
        this.vBack = vBack;
    }
    @NonNull
    public static TermsOfServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, root only supplies layout parameters and the caller must add
        // the returned view itself.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static TermsOfServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (TermsOfServiceBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.terms_of_service, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static TermsOfServiceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static TermsOfServiceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent, so the returned root has no container layout parameters until
        // it is added.
        return (TermsOfServiceBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.terms_of_service, null, false, bindingComponent);
    }
    public static TermsOfServiceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static TermsOfServiceBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The cast throws ClassCastException when the binding found for the view is not a
        // TermsOfServiceBinding.
        return (TermsOfServiceBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.terms_of_service);
    }
}

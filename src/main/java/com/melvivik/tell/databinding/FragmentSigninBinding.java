/*
 * Exposes ten views of the fragment_signin layout as public final fields: the scrolling sign-in
 * form with its logo, two text inputs and a start button, and a download area with a progress bar
 * and progress and error texts. The static inflate overloads build the tree through
 * ViewDataBinding.inflateInternal with this layout's id, and the bind overloads wrap an existing
 * tree. Overloads without a component argument pass DataBindingUtil.getDefaultComponent() to their
 * deprecated counterparts. FragmentSigninBindingImpl supplies the views to the protected
 * constructor, which only stores them.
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
 * Typed holder for the fragment_signin layout.
 */
public abstract class FragmentSigninBinding extends ViewDataBinding {
    /**
     * Typed as a plain View; FragmentSigninBindingImpl fills it from the view whose id is
     * bottom_view.
     */
    @NonNull
    public final android.view.View bottomView;
    @NonNull
    public final android.widget.Button btnStart;
    @NonNull
    public final android.widget.EditText etAccessCode;
    @NonNull
    public final android.widget.EditText etTestId;
    @NonNull
    public final android.widget.ImageView ivLogo;
    @NonNull
    public final android.widget.LinearLayout llDownloadContainer;
    @NonNull
    public final android.widget.ProgressBar pbDownloadProgress;
    /**
     * This is the layout's root view: FragmentSigninBindingImpl passes bindings[0], the slot
     * mapBindings reserves for the root, so there is no separate root field.
     */
    @NonNull
    public final android.widget.ScrollView svSignInForm;
    @NonNull
    public final android.widget.TextView tvDownloadError;
    @NonNull
    public final android.widget.TextView tvDownloadProgress;
    protected FragmentSigninBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View bottomView
        , android.widget.Button btnStart
        , android.widget.EditText etAccessCode
        , android.widget.EditText etTestId
        , android.widget.ImageView ivLogo
        , android.widget.LinearLayout llDownloadContainer
        , android.widget.ProgressBar pbDownloadProgress
        , android.widget.ScrollView svSignInForm
        , android.widget.TextView tvDownloadError
        , android.widget.TextView tvDownloadProgress
        ) {
        // A _localFieldCount of 0 from the subclass leaves the base class with no fields to
        // observe.
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomView = bottomView;
        this.btnStart = btnStart;
        this.etAccessCode = etAccessCode;
        this.etTestId = etTestId;
        this.ivLogo = ivLogo;
        this.llDownloadContainer = llDownloadContainer;
        this.pbDownloadProgress = pbDownloadProgress;
        this.svSignInForm = svSignInForm;
        this.tvDownloadError = tvDownloadError;
        this.tvDownloadProgress = tvDownloadProgress;
    }
    @NonNull
    public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // If attachToRoot is true, the form is added to root; if false, root only shapes its
        // layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentSigninBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_signin, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates detached: null parent and attachToRoot false, so the caller places the returned
        // view itself.
        return (FragmentSigninBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_signin, null, false, bindingComponent);
    }
    public static FragmentSigninBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentSigninBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Builds the binding over an already inflated tree; the layout id tells the data binding
        // library which binding class applies to view.
        return (FragmentSigninBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_signin);
    }
}

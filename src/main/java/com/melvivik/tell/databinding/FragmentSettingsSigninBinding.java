/*
 * Holds the five views of the sign-in layout as final typed fields, among them a ScrollView, an
 * EditText, a button and a logo image. It also provides static inflate and bind helpers keyed to
 * that layout's resource id. Overloads without a component supply the default one and forward to
 * overloads that call the library and cast the binding it returns.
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
 * Typed holder for the fragment_settings_signin layout.
 */
public abstract class FragmentSettingsSigninBinding extends ViewDataBinding {
    @NonNull
    public final android.view.View bottomView;
    @NonNull
    public final android.widget.Button btnSubmit;
    @NonNull
    public final android.widget.EditText etTellId;
    @NonNull
    public final android.widget.ImageView ivLogo;
    @NonNull
    public final android.widget.ScrollView svSignInForm;
    /**
     * Parameters come in alphabetical order of the field names, and a subclass maps each array
     * slot onto them.
     */
    protected FragmentSettingsSigninBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.view.View bottomView
        , android.widget.Button btnSubmit
        , android.widget.EditText etTellId
        , android.widget.ImageView ivLogo
        , android.widget.ScrollView svSignInForm
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Each field is set once here and stays fixed for the life of the binding.
        this.bottomView = bottomView;
        this.btnSubmit = btnSubmit;
        this.etTellId = etTellId;
        this.ivLogo = ivLogo;
        this.svSignInForm = svSignInForm;
    }
    @NonNull
    public static FragmentSettingsSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Forwards with the default component; root and attachToRoot follow
        // LayoutInflater.inflate.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The library inflates this layout id and builds its registered binding, which the cast
        // narrows.
        return (FragmentSettingsSigninBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_settings_signin, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentSettingsSigninBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, using the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentSettingsSigninBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // With a null parent and attach set to false, the caller must attach getRoot() itself.
        return (FragmentSettingsSigninBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_settings_signin, null, false, bindingComponent);
    }
    public static FragmentSettingsSigninBinding bind(@NonNull View view) {
        // Binds a view tree already inflated from this layout.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentSettingsSigninBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Passing the layout id lets the library build the binding for this layout.
        return (FragmentSettingsSigninBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_settings_signin);
    }
}

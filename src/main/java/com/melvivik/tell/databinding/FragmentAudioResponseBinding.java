/*
 * Gives typed, non-null access to the two ImageViews of the fragment_audio_response layout,
 * ivListenIcon and ivSpeakIcon, as fields instead of id lookups. Callers get an instance either by
 * inflating through an inflate overload or by wrapping an inflated view with bind. The overloads
 * without a component argument look up DataBindingUtil's default component and forward to their
 * deprecated versions, which call ViewDataBinding with the layout id and cast.
 * FragmentAudioResponseBindingImpl finds the ImageViews and passes them to the protected
 * constructor.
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
 * Typed holder for the fragment_audio_response layout.
 */
public abstract class FragmentAudioResponseBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView ivListenIcon;
    @NonNull
    public final android.widget.ImageView ivSpeakIcon;
    /**
     * Accepts the ImageViews already located and forwards the component, root and local field
     * count to ViewDataBinding.
     */
    protected FragmentAudioResponseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ivListenIcon
        , android.widget.ImageView ivSpeakIcon
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivListenIcon = ivListenIcon;
        this.ivSpeakIcon = ivSpeakIcon;
    }
    @NonNull
    public static FragmentAudioResponseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAudioResponseBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentAudioResponseBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_audio_response, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAudioResponseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAudioResponseBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // The root is inflated with no parent and not attached, so the caller must add it.
        return (FragmentAudioResponseBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_audio_response, null, false, bindingComponent);
    }
    public static FragmentAudioResponseBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentAudioResponseBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentAudioResponseBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_audio_response);
    }
}

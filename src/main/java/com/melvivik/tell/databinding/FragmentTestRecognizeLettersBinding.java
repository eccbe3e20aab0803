/*
 * Gives typed access to the LinearLayout of the fragment_test_recognize_letters layout. The static
 * inflate and bind overloads funnel into ViewDataBinding.inflateInternal or the library's static
 * bind, always with that layout id. The overloads that take no component use
 * DataBindingUtil.getDefaultComponent(). The concrete subclass locates the container while mapping
 * the view tree and passes it to the protected constructor.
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
 * Typed holder for the fragment_test_recognize_letters layout.
 */
public abstract class FragmentTestRecognizeLettersBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.LinearLayout llWordsContainer;
    /**
     * Takes the container already cast by the subclass and keeps it in a final field, so the
     * reference never changes for this binding.
     */
    protected FragmentTestRecognizeLettersBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout llWordsContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.llWordsContainer = llWordsContainer;
    }
    @NonNull
    public static FragmentTestRecognizeLettersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The view joins root only when attachToRoot is true. Otherwise root, if not null, only
        // supplies layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestRecognizeLettersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentTestRecognizeLettersBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_recognize_letters, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestRecognizeLettersBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with the default component so callers need not pass one.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestRecognizeLettersBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // A null parent with false gives a detached root view, which the caller must add to a
        // hierarchy itself.
        return (FragmentTestRecognizeLettersBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_recognize_letters, null, false, bindingComponent);
    }
    public static FragmentTestRecognizeLettersBinding bind(@NonNull View view) {
        // Wraps an existing view from this layout without inflating.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestRecognizeLettersBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The layout id is what lets the library build the right binding type for the given view.
        return (FragmentTestRecognizeLettersBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_recognize_letters);
    }
}

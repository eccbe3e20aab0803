/*
 * Declares the handle for the word recognition layout, whose only named view is the GridLayout of
 * cards. It also provides entry points that inflate R.layout.fragment_word_recognition or attach
 * to an existing tree, casting the result to this type. No included layouts exist, so the
 * constructor just stores the grid and registers no child bindings.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.melvivik.tell.R;

public abstract class FragmentWordRecognitionBinding extends ViewDataBinding {
    @NonNull
    public final GridLayout cardsContainer;
    /**
     * The subclass supplies the located grid and its local field count; nothing here is observed.
     */
    protected FragmentWordRecognitionBinding(Object _bindingComponent, View _root, int _localFieldCount,
                GridLayout cardsContainer) {
            super(_bindingComponent, _root, _localFieldCount);
                this.cardsContainer = cardsContainer;
            }
    /**
     * Supplies the default component; attachToRoot decides whether the layout is added to root or
     * root only lends layout parameters.
     */
    @NonNull
    public static FragmentWordRecognitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentWordRecognitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<FragmentWordRecognitionBinding>inflateInternal(inflater, R.layout.fragment_word_recognition, root, attachToRoot, component);
    }
    /**
     * Inflates with no parent and without attaching, so the caller adds the root view.
     */
    @NonNull
    public static FragmentWordRecognitionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentWordRecognitionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return ViewDataBinding.<FragmentWordRecognitionBinding>inflateInternal(inflater, R.layout.fragment_word_recognition, null, false, component);
    }
    /**
     * Wraps a tree already inflated from fragment_word_recognition.
     */
    public static FragmentWordRecognitionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentWordRecognitionBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentWordRecognitionBinding)bind(component, view, R.layout.fragment_word_recognition);
    }
}

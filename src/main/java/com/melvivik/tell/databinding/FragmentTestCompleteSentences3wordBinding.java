/*
 * Exposes two LinearLayout containers of the fragment_test_complete_sentences_3word layout, one
 * for video and one for words, as public final fields. The static inflate overloads create the
 * tree through ViewDataBinding.inflateInternal with this layout's id, and the bind overloads wrap
 * an existing tree. Overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent() and forward to their deprecated versions.
 * FragmentTestCompleteSentences3wordBindingImpl passes the two views to the protected constructor.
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
 * Typed holder for the fragment_test_complete_sentences_3word layout.
 */
public abstract class FragmentTestCompleteSentences3wordBinding extends ViewDataBinding {
    /**
     * Assigned once in the constructor from slot 2 of the mapped array; the annotation promises a
     * non-null value but does not enforce it.
     */
    @NonNull
    public final android.widget.LinearLayout llWordsContainer;
    @NonNull
    public final android.widget.LinearLayout vVideoContainer;
    protected FragmentTestCompleteSentences3wordBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.LinearLayout llWordsContainer
        , android.widget.LinearLayout vVideoContainer
        ) {
        // The subclass passes 0, so the base class watches no observable fields.
        super(_bindingComponent, _root, _localFieldCount);
        this.llWordsContainer = llWordsContainer;
        this.vVideoContainer = vVideoContainer;
    }
    @NonNull
    public static FragmentTestCompleteSentences3wordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot true adds the inflated layout to root; false uses root only for layout
        // parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestCompleteSentences3wordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentTestCompleteSentences3wordBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_complete_sentences_3word, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestCompleteSentences3wordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestCompleteSentences3wordBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Null parent and false: the returned view is detached and has no parent layout
        // parameters.
        return (FragmentTestCompleteSentences3wordBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_complete_sentences_3word, null, false, bindingComponent);
    }
    public static FragmentTestCompleteSentences3wordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestCompleteSentences3wordBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds to a tree already inflated from this layout id instead of creating one.
        return (FragmentTestCompleteSentences3wordBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_complete_sentences_3word);
    }
}

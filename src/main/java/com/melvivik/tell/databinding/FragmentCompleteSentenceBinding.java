/*
 * Gives typed, non-null access to the four views of the fragment_complete_sentence layout: a
 * FlowLayout from the org.apmem.tools.layouts library, an ImageView, a ScrollView and a
 * LinearLayout. Callers obtain an instance from an inflate overload, which inflates the layout, or
 * from bind, which wraps a view already inflated. Each overload without a component argument
 * fetches DataBindingUtil's default component and forwards to a deprecated form that calls
 * ViewDataBinding with the layout id and casts the result. Subclasses find the views and pass them
 * to the protected constructor.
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
 * Typed holder for the fragment_complete_sentence layout.
 */
public abstract class FragmentCompleteSentenceBinding extends ViewDataBinding {
    @NonNull
    public final org.apmem.tools.layouts.FlowLayout flSentence;
    @NonNull
    public final android.widget.ImageView ivPicture;
    @NonNull
    public final android.widget.ScrollView svImageContent;
    @NonNull
    public final android.widget.LinearLayout vgTestContainer;
    /**
     * Views come in field order (flSentence, ivPicture, svImageContent, vgTestContainer), and a
     * subclass must supply each one to the matching parameter.
     */
    protected FragmentCompleteSentenceBinding(Object _bindingComponent, View _root, int _localFieldCount
        , org.apmem.tools.layouts.FlowLayout flSentence
        , android.widget.ImageView ivPicture
        , android.widget.ScrollView svImageContent
        , android.widget.LinearLayout vgTestContainer
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flSentence = flSentence;
        this.ivPicture = ivPicture;
        this.svImageContent = svImageContent;
        this.vgTestContainer = vgTestContainer;
    }
    @NonNull
    public static FragmentCompleteSentenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentCompleteSentenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (FragmentCompleteSentenceBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_complete_sentence, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentCompleteSentenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentCompleteSentenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with no parent and without attaching, so the caller places the root.
        return (FragmentCompleteSentenceBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_complete_sentence, null, false, bindingComponent);
    }
    public static FragmentCompleteSentenceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentCompleteSentenceBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // The result is cast to this type, so the view passed in is expected to be this layout's
        // root.
        return (FragmentCompleteSentenceBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_complete_sentence);
    }
}

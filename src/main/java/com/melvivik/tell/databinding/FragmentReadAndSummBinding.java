/*
 * Exposes the read-and-summarize layout as typed fields: two answer fields, the passage and
 * question text, a scroll view and two plain views. The static inflate and bind overloads all
 * resolve R.layout.fragment_read_and_summ through the data binding library, and the component-less
 * forms use DataBindingUtil.getDefaultComponent(). The concrete instance is built by the library
 * from this layout id, and the subclass takes care of applying fonts.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.TestEditText;

public abstract class FragmentReadAndSummBinding extends ViewDataBinding {
    @NonNull
    public final TestEditText etAnswer;
    @NonNull
    public final TestEditText etSummary;
    /**
     * Typed only as View, so nothing beyond the View API is available on it.
     */
    @NonNull
    public final View fakeView;
    @NonNull
    public final ScrollView svMainScroll;
    @NonNull
    public final TextView tvPassage;
    @NonNull
    public final TextView tvQuestion;
    @NonNull
    public final View vSeparator;
    /**
     * Parameters follow alphabetical field order, not slot order; FragmentReadAndSummBindingImpl
     * passes slots 4, 3, 7, 5, 2, 1, 6 in this order, so a new view must be added to both lists in
     * step.
     */
    protected FragmentReadAndSummBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TestEditText etAnswer
        , TestEditText etSummary
        , View fakeView
        , ScrollView svMainScroll
        , TextView tvPassage
        , TextView tvQuestion
        , View vSeparator
        ) {
        // The parent is built before any field is set, so every field is still null while the
        // super call runs.
        super(_bindingComponent, _root, _localFieldCount);
        this.etAnswer = etAnswer;
        this.etSummary = etSummary;
        this.fakeView = fakeView;
        this.svMainScroll = svMainScroll;
        this.tvPassage = tvPassage;
        this.tvQuestion = tvQuestion;
        this.vSeparator = vSeparator;
    }
    @NonNull
    public static FragmentReadAndSummBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentReadAndSummBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast relies on the library mapping fragment_read_and_summ to a binding of this type.
        return (FragmentReadAndSummBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_read_and_summ, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentReadAndSummBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentReadAndSummBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // No parent is given, so the caller must attach the returned root view itself.
        return (FragmentReadAndSummBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_read_and_summ, null, false, bindingComponent);
    }
    public static FragmentReadAndSummBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentReadAndSummBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Only valid for a view inflated from fragment_read_and_summ; any other layout makes this
        // cast fail.
        return (FragmentReadAndSummBinding)bind(bindingComponent, view, R.layout.fragment_read_and_summ);
    }
}

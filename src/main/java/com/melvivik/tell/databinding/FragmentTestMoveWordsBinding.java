/*
 * Gives typed, non-null access to the five views with ids in fragment_test_move_words: a
 * FlowLayout from org.apmem.tools, the app's FlowWordView, two RelativeLayouts and a TextView. One
 * of the RelativeLayouts, rlTestMoveWordsContainer, is the layout's root, so the root is reachable
 * both as that field and through getRoot. Callers inflate the layout through an inflate overload
 * or wrap an existing tree with bind. The overloads without a binding component pass
 * DataBindingUtil's default.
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
 * Typed holder for the fragment_test_move_words layout.
 */
public abstract class FragmentTestMoveWordsBinding extends ViewDataBinding {
    @NonNull
    public final org.apmem.tools.layouts.FlowLayout flSentence;
    @NonNull
    public final android.widget.RelativeLayout rlMoveWordContainer;
    @NonNull
    public final android.widget.RelativeLayout rlTestMoveWordsContainer;
    @NonNull
    public final com.melvivik.tell.components.FlowWordView tvWordMove;
    @NonNull
    public final android.widget.TextView tvWordMoveSpaceholder;
    /**
     * Parameters run in field-name order. The subclass fills rlTestMoveWordsContainer from slot 0,
     * which is the root, and the other four fields from slots 1 to 4.
     */
    protected FragmentTestMoveWordsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , org.apmem.tools.layouts.FlowLayout flSentence
        , android.widget.RelativeLayout rlMoveWordContainer
        , android.widget.RelativeLayout rlTestMoveWordsContainer
        , com.melvivik.tell.components.FlowWordView tvWordMove
        , android.widget.TextView tvWordMoveSpaceholder
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flSentence = flSentence;
        this.rlMoveWordContainer = rlMoveWordContainer;
        this.rlTestMoveWordsContainer = rlTestMoveWordsContainer;
        this.tvWordMove = tvWordMove;
        this.tvWordMoveSpaceholder = tvWordMoveSpaceholder;
    }
    @NonNull
    public static FragmentTestMoveWordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot true, the view is added to root; with false, root only supplies layout
        // parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestMoveWordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // The cast narrows the binding that inflateInternal returns for fragment_test_move_words.
        return (FragmentTestMoveWordsBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_move_words, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentTestMoveWordsBinding inflate(@NonNull LayoutInflater inflater) {
        // There is no parent, so the root RelativeLayout is not attached and gets no container
        // layout parameters.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentTestMoveWordsBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        return (FragmentTestMoveWordsBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_test_move_words, null, false, bindingComponent);
    }
    public static FragmentTestMoveWordsBinding bind(@NonNull View view) {
        // Wraps a tree already inflated from fragment_test_move_words.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentTestMoveWordsBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (FragmentTestMoveWordsBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_test_move_words);
    }
}

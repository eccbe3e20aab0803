/*
 * Gives typed access to the single referenced view of the fragment_pick_letter_test layout, the
 * container llWordsContainer, and provides static factories that inflate the layout or bind an
 * existing view. Each factory funnels into the base class using the same layout id and casts the
 * result to this type.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class FragmentPickLetterTestBinding extends ViewDataBinding {
  @NonNull
  
  public final LinearLayout llWordsContainer;
  protected FragmentPickLetterTestBinding(Object _bindingComponent, View _root, int _localFieldCount
      , LinearLayout llWordsContainer
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    // Stored as given; no null check is made here.
    this.llWordsContainer = llWordsContainer;
  }
  @NonNull
  public static FragmentPickLetterTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, root only provides layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentPickLetterTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (FragmentPickLetterTestBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_pick_letter_test, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentPickLetterTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentPickLetterTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Inflates with a null parent and no attachment.
    return (FragmentPickLetterTestBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_pick_letter_test, null, false, bindingComponent);
  }
  public static FragmentPickLetterTestBinding bind(@NonNull View view) {
    // Binds an already inflated view, expected to be the root of this layout, with the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static FragmentPickLetterTestBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (FragmentPickLetterTestBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_pick_letter_test);
  }
}

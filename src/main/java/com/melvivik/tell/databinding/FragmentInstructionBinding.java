/*
 * Holds typed references to seven views of the fragment_instruction layout and supplies static
 * factories that inflate that layout or bind to an existing view tree, each resolving through the
 * same layout id. It declares no included bindings and no observable fields. The concrete subclass
 * picks the views out of the mapped tree and passes them to the constructor in a fixed order.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public abstract class FragmentInstructionBinding extends ViewDataBinding {
  @NonNull
  
  public final android.widget.LinearLayout btnNext;
  @NonNull
  
  public final ImageView ivReply;
  @NonNull
  
  public final ImageView nextSign;
  @NonNull
  
  public final ProgressBar pbVideoProgress;
  @NonNull
  
  public final RelativeLayout rlTestActionBar;
  @NonNull
  
  public final View vBottomToolbar;
  @NonNull
  
  public final LinearLayout vVideoContainer;
  protected FragmentInstructionBinding(Object _bindingComponent, View _root, int _localFieldCount
      , android.widget.LinearLayout btnNext
      , ImageView ivReply
      , ImageView nextSign
      , ProgressBar pbVideoProgress
      , RelativeLayout rlTestActionBar
      , View vBottomToolbar
      , LinearLayout vVideoContainer
      ) {
    // Each argument is stored as given with no null check, so a missing view would become a null
    // field despite the @NonNull marks.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.ivReply = ivReply;
    this.nextSign = nextSign;
    this.pbVideoProgress = pbVideoProgress;
    this.rlTestActionBar = rlTestActionBar;
    this.vBottomToolbar = vBottomToolbar;
    this.vVideoContainer = vVideoContainer;
  }
  @NonNull
  public static FragmentInstructionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentInstructionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates through the base class with the fragment_instruction layout id and casts the result
    // to this type.
    return (FragmentInstructionBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_instruction, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentInstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentInstructionBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Inflates with a null parent and no attachment, so the root view gets no layout params from a
    // container.
    return (FragmentInstructionBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_instruction, null, false, bindingComponent);
  }
  public static FragmentInstructionBinding bind(@NonNull View view) {
    // Binds a view that is already inflated, expected to be the root of this layout, using the
    // default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static FragmentInstructionBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (FragmentInstructionBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_instruction);
  }
}

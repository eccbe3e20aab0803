/*
 * Gives typed access to the fragment_pick_picture_test layout: three selectable image views and
 * the container that holds them. Static factories either inflate the layout or bind an existing
 * view, each through the same layout id. The concrete subclass supplies the four views from its
 * mapped tree in constructor order.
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

import com.melvivik.tell.components.SelectableImageView;

public abstract class FragmentPickPictureTestBinding extends ViewDataBinding {
  @NonNull
  
  public final SelectableImageView ivImage1;
  @NonNull
  
  public final SelectableImageView ivImage2;
  @NonNull
  
  public final SelectableImageView ivImage3;
  @NonNull
  
  public final LinearLayout llImagesContainer;
  protected FragmentPickPictureTestBinding(Object _bindingComponent, View _root, int _localFieldCount
      , SelectableImageView ivImage1
      , SelectableImageView ivImage2
      , SelectableImageView ivImage3
      , LinearLayout llImagesContainer
      ) {
    // Fields are stored as passed, without null checks.
    super(_bindingComponent, _root, _localFieldCount);
    this.ivImage1 = ivImage1;
    this.ivImage2 = ivImage2;
    this.ivImage3 = ivImage3;
    this.llImagesContainer = llImagesContainer;
  }
  @NonNull
  public static FragmentPickPictureTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, root supplies layout params
    // only.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentPickPictureTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (FragmentPickPictureTestBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_pick_picture_test, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentPickPictureTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentPickPictureTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Inflates with a null parent and no attachment.
    return (FragmentPickPictureTestBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_pick_picture_test, null, false, bindingComponent);
  }
  public static FragmentPickPictureTestBinding bind(@NonNull View view) {
    // Binds an existing view, expected to be the root of this layout, with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static FragmentPickPictureTestBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (FragmentPickPictureTestBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_pick_picture_test);
  }
}

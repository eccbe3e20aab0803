/*
 * Exposes the fragment_practice layout's six buttons, two included toolbar bindings and a
 * container view as typed fields, and offers static factories that inflate the layout or bind an
 * existing view tree through the same layout id. The included toolbars are held as nested bindings
 * and registered as children in the constructor, while the other fields are plain views. The
 * concrete subclass supplies every value in constructor order.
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

import com.melvivik.tell.components.MagicTextButton;

public abstract class FragmentPracticeBinding extends ViewDataBinding {
  @NonNull
  
  public final MagicTextButton btnGradeK;
  @NonNull
  
  public final MagicTextButton btnGrades12;
  @NonNull
  
  public final MagicTextButton btnGrades1315;
  @NonNull
  
  public final MagicTextButton btnGrades35;
  @NonNull
  
  public final MagicTextButton btnGrades68;
  @NonNull
  
  public final MagicTextButton btnGrades912;
  @NonNull
  
  public final ToolbarBlueBinding include;
  @NonNull
  
  public final ToolbarHomeBinding include2;
  @NonNull
  
  public final LinearLayout svButtons;
  protected FragmentPracticeBinding(Object _bindingComponent, View _root, int _localFieldCount
      , MagicTextButton btnGradeK
      , MagicTextButton btnGrades12
      , MagicTextButton btnGrades1315
      , MagicTextButton btnGrades35
      , MagicTextButton btnGrades68
      , MagicTextButton btnGrades912
      , ToolbarBlueBinding include
      , ToolbarHomeBinding include2
      , LinearLayout svButtons
      ) {
    // All nine values are stored as given, without null checks.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnGradeK = btnGradeK;
    this.btnGrades12 = btnGrades12;
    this.btnGrades1315 = btnGrades1315;
    this.btnGrades35 = btnGrades35;
    this.btnGrades68 = btnGrades68;
    this.btnGrades912 = btnGrades912;
    this.include = include;
    // Marks the included toolbar binding as a child of this binding; include2 gets the same
    // treatment below, while the buttons and svButtons, being plain views, do not.
    setContainedBinding(this.include);
    this.include2 = include2;
    setContainedBinding(this.include2);
    this.svButtons = svButtons;
  }
  @NonNull
  public static FragmentPracticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component; with attachToRoot false, root only provides layout
    // params and the view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentPracticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates through the base class with the fragment_practice layout id and casts the result to
    // this type.
    return (FragmentPracticeBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_practice, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentPracticeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentPracticeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Inflates with a null parent and no attachment, so the root view gets no layout params from a
    // container.
    return (FragmentPracticeBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_practice, null, false, bindingComponent);
  }
  public static FragmentPracticeBinding bind(@NonNull View view) {
    // Binds an already inflated view, expected to be the root of this layout, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static FragmentPracticeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Resolves the binding for the given view by the fragment_practice layout id and casts it to
    // this type.
    return (FragmentPracticeBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_practice);
  }
}

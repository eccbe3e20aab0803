/*
 * Exposes the views of the fragment_grade layout as typed fields and offers static factories that
 * either inflate that layout or bind an already inflated view tree. Every factory resolves through
 * the same layout id, and the concrete subclass supplies the field values. The two toolbar fields
 * hold nested bindings of included layouts rather than plain views, so they carry their own
 * binding state.
 */
package com.melvivik.tell.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentGradeBinding extends ViewDataBinding {
  @NonNull
  
  public final ToolbarBlueBinding include;
  @NonNull
  
  public final ToolbarHomeBinding include2;
  @NonNull
  
  public final RecyclerView rvTasks;
  protected FragmentGradeBinding(Object _bindingComponent, View _root, int _localFieldCount
      , ToolbarBlueBinding include
      , ToolbarHomeBinding include2
      , RecyclerView rvTasks
      ) {
    super(_bindingComponent, _root, _localFieldCount);
    this.include = include;
    // Marks the included toolbar binding as a child of this binding; the same is done for include2
    // below, while rvTasks, a plain view, needs no such step.
    setContainedBinding(this.include);
    this.include2 = include2;
    setContainedBinding(this.include2);
    this.rvTasks = rvTasks;
  }
  @NonNull
  public static FragmentGradeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default binding component so callers need not pass one; with attachToRoot
    // false, root still provides layout params but the inflated view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentGradeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (FragmentGradeBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_grade, root, attachToRoot, bindingComponent);
  }
  @NonNull
  public static FragmentGradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  @NonNull
  public static FragmentGradeBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
    // Inflates with no parent and unattached, so the root view gets no layout params from a
    // container.
    return (FragmentGradeBinding)ViewDataBinding.inflateInternal(inflater, com.melvivik.tell.R.layout.fragment_grade, null, false, bindingComponent);
  }
  public static FragmentGradeBinding bind(@NonNull View view) {
    // Binds an existing view instead of inflating; the view is expected to be the root of a
    // fragment_grade inflation.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  @Deprecated
  public static FragmentGradeBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (FragmentGradeBinding)bind(bindingComponent, view, com.melvivik.tell.R.layout.fragment_grade);
  }
}

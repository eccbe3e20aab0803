/*
 * Adds the required rvTasks lookup to the base binding for GradeFragment and clears that field
 * before the base unbind clears the shared fields and listeners. It keeps its own reference to the
 * target, separate from the base binding's private one.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class GradeFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private GradeFragment target;

  @UiThread
  public GradeFragment_ViewBinding(GradeFragment target, View source) {
    super(target, source);

    this.target = target;

    // Required lookup: throws when the layout lacks R.id.rvTasks, so GradeFragment can use rvTasks
    // without null checks.
    target.rvTasks = Utils.findRequiredViewAsType(source, R.id.rvTasks, "field 'rvTasks'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    GradeFragment target = this.target;
    // A second unbind throws here before the base unbind is reached.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvTasks = null;

    super.unbind();
  }
}

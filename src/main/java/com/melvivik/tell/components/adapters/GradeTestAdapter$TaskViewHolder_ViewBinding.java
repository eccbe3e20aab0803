/*
 * Connects a GradeTestAdapter.TaskViewHolder's btnTask and tvDescription fields to the btnTask and
 * tvTaskDescription views inside a row, and sets them back to null on unbind.
 */
package com.melvivik.tell.components.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class GradeTestAdapter$TaskViewHolder_ViewBinding implements Unbinder {
  private GradeTestAdapter.TaskViewHolder target;

  @UiThread
  public GradeTestAdapter$TaskViewHolder_ViewBinding(GradeTestAdapter.TaskViewHolder target, View source) {
    this.target = target;

    // Each lookup fails at bind time when its id is absent from the row or the view is not of the
    // requested class.
    target.btnTask = Utils.findRequiredViewAsType(source, R.id.btnTask, "field 'btnTask'", Button.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvTaskDescription, "field 'tvDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GradeTestAdapter.TaskViewHolder target = this.target;
    // A null target means unbind already ran, so repeating it throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnTask = null;
    target.tvDescription = null;
  }
}

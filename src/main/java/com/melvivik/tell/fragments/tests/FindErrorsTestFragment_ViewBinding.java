/*
 * Binds the find-errors fragment's sentence container and fakeView after the parent binding has
 * run. unbind clears both before the parent's fields, and a second unbind throws.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class FindErrorsTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private FindErrorsTestFragment target;

  @UiThread
  public FindErrorsTestFragment_ViewBinding(FindErrorsTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.vSentenceContainer = Utils.findRequiredViewAsType(source, R.id.vSentenceContainer, "field 'vSentenceContainer'", ViewGroup.class);
    // fakeView is looked up as a plain View without a cast, so a view of any type with this id is
    // accepted.
    target.fakeView = Utils.findRequiredView(source, R.id.fakeView, "field 'fakeView'");
  }

  @Override
  public void unbind() {
    FindErrorsTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vSentenceContainer = null;
    target.fakeView = null;

    super.unbind();
  }
}

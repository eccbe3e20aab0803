/*
 * Binds and releases PassageRetellTestFragment's video container through Butter Knife. The
 * superclass binds its shared views first, then vVideoContainer is looked up in the source view.
 * unbind clears the target and the field before letting the superclass release its own bindings.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class PassageRetellTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private PassageRetellTestFragment target;

  @UiThread
  public PassageRetellTestFragment_ViewBinding(PassageRetellTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // The lookup fails if the layout lacks a LinearLayout with this id, and the quoted text names
    // the field in that error.
    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    PassageRetellTestFragment target = this.target;
    // After the first unbind target is null, so calling unbind again throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;

    super.unbind();
  }
}

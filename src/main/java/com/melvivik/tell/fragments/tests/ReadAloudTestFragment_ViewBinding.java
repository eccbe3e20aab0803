/*
 * Binds and releases ReadAloudTestFragment's passage text view through Butter Knife. The
 * superclass binds its shared views first, then tvReadAloud is found in the source view. unbind
 * clears the target and the field, then the superclass unbinds.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ReadAloudTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ReadAloudTestFragment target;

  @UiThread
  public ReadAloudTestFragment_ViewBinding(ReadAloudTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // The lookup fails if the layout lacks a TextView with this id, and the quoted text names the
    // field in that error.
    target.tvReadAloud = Utils.findRequiredViewAsType(source, R.id.tvReadAloud, "field 'tvReadAloud'", TextView.class);
  }

  @Override
  public void unbind() {
    ReadAloudTestFragment target = this.target;
    // target is nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvReadAloud = null;

    super.unbind();
  }
}

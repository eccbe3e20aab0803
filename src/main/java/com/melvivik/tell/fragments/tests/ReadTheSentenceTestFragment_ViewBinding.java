/*
 * Finds tvText by id in source as a required TextView and assigns it to the fragment; unbind
 * clears it and the target, throwing if run twice, then unbinds the base.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ReadTheSentenceTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ReadTheSentenceTestFragment target;

  @UiThread
  public ReadTheSentenceTestFragment_ViewBinding(ReadTheSentenceTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", TextView.class);
  }

  @Override
  public void unbind() {
    ReadTheSentenceTestFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;

    super.unbind();
  }
}

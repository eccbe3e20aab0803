/*
 * Binds the fragment's video container and word container from the layout into its fields on
 * construction and sets them back to null on unbind, leaving the parent binding's fields to the
 * superclass.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class CompleteSentence3WordTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private CompleteSentence3WordTestFragment target;

  @UiThread
  public CompleteSentence3WordTestFragment_ViewBinding(CompleteSentence3WordTestFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", ViewGroup.class);
    target.llWordsContainer = Utils.findRequiredViewAsType(source, R.id.llWordsContainer, "field 'llWordsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CompleteSentence3WordTestFragment target = this.target;
    // target is set to null on the first unbind, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;
    target.llWordsContainer = null;

    super.unbind();
  }
}

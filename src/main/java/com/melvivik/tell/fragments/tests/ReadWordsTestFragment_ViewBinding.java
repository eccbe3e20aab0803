/*
 * Butter Knife binding for ReadWordsTestFragment. The constructor finds the required
 * llWordsContainer layout and assigns it to the fragment; unbind nulls that field and then calls
 * the parent binding's unbind.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ReadWordsTestFragment_ViewBinding extends AbstractFragment_ViewBinding {

  private ReadWordsTestFragment target;

  @UiThread
  public ReadWordsTestFragment_ViewBinding(ReadWordsTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.llWordsContainer = Utils.findRequiredViewAsType(source, R.id.llWordsContainer, "field 'llWordsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReadWordsTestFragment target = this.target;
    if (target == null) {
      // A second unbind fails because the first call already set target to null.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.llWordsContainer = null;

    super.unbind();
  }
}

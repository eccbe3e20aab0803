/*
 * Butter Knife binding for ReadTouchMoveTestFragment. The constructor finds the required
 * ivTestPrompt view in the inflated layout and assigns it; unbind clears that field and then lets
 * the parent binding clear its own fields.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class ReadTouchMoveTestFragment_ViewBinding extends AbstractTouchMoveTestFragment_ViewBinding {

  private ReadTouchMoveTestFragment target;

  @UiThread
  public ReadTouchMoveTestFragment_ViewBinding(ReadTouchMoveTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.ivTestPrompt = Utils.findRequiredViewAsType(source, R.id.ivTestPrompt, "field 'ivTestPrompt'", ImageView.class);
  }

  @Override
  public void unbind() {
    ReadTouchMoveTestFragment target = this.target;
    if (target == null) {
      // A second unbind fails here because the first call set target to null.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.ivTestPrompt = null;

    super.unbind();
  }
}

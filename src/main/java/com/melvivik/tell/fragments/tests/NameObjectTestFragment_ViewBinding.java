/*
 * Binds and releases NameObjectTestFragment's picture view through Butter Knife. The constructor
 * lets the superclass bind its shared views first, then looks up ivPicture in the source view.
 * unbind reverses this: it clears its own target and field, then calls the superclass.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class NameObjectTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private NameObjectTestFragment target;

  @UiThread
  public NameObjectTestFragment_ViewBinding(NameObjectTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // The lookup fails if the layout has no ImageView with this id, and the quoted text names the
    // field in that error.
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    NameObjectTestFragment target = this.target;
    // target is nulled below, so a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPicture = null;

    super.unbind();
  }
}

/*
 * Binds and releases ReadAlongTestFragment's text image and video container through Butter Knife.
 * The superclass binds its shared views first, then both fields are looked up in the source view.
 * unbind nulls its own target and both fields, then calls the superclass.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ReadAlongTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ReadAlongTestFragment target;

  @UiThread
  public ReadAlongTestFragment_ViewBinding(ReadAlongTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // The ivPicture view is bound to the field named textToRead; the quoted text names the field
    // if the lookup fails.
    target.textToRead = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'textToRead'", ImageView.class);
    // The lookup fails if the layout lacks a LinearLayout with id vVideoContainer.
    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ReadAlongTestFragment target = this.target;
    // target is nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textToRead = null;
    target.vVideoContainer = null;

    super.unbind();
  }
}

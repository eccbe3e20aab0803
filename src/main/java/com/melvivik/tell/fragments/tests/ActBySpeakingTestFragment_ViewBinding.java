/*
 * Finds ivPicture by id in the source view after the base binding has bound its own views, and
 * nulls it on unbind. A second unbind call throws because target is already cleared.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ActBySpeakingTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ActBySpeakingTestFragment target;

  @UiThread
  public ActBySpeakingTestFragment_ViewBinding(ActBySpeakingTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout has no view with this id or that view is not an ImageView.
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    ActBySpeakingTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPicture = null;

    super.unbind();
  }
}

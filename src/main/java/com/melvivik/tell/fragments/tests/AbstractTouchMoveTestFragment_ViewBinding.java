/*
 * Binds the two views that the touch/move fragment marks with @BindView by finding them by id in
 * the source view, and nulls them again on unbind. The base binding runs first through super.
 * unbind may run only once: a second call finds target null and throws.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AbstractTouchMoveTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private AbstractTouchMoveTestFragment target;

  @UiThread
  public AbstractTouchMoveTestFragment_ViewBinding(AbstractTouchMoveTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // Lookup fails if the layout lacks the id or holds another view type, and the message names
    // the field.
    target.ivTestBackground = Utils.findRequiredViewAsType(source, R.id.ivTestBackground, "field 'ivTestBackground'", ImageView.class);
    target.rlTestPicturesContainer = Utils.findRequiredViewAsType(source, R.id.rlTestPicturesContainer, "field 'rlTestPicturesContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    AbstractTouchMoveTestFragment target = this.target;
    // Clearing target before nulling fields makes any second unbind call fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTestBackground = null;
    target.rlTestPicturesContainer = null;

    super.unbind();
  }
}

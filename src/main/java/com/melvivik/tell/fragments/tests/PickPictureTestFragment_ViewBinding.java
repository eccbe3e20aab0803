/*
 * Binds and releases PickPictureTestFragment's three picture views through Butter Knife. The
 * superclass binds its shared views first, then the three SelectableImageViews are looked up and
 * collected into one array field. unbind drops the target and the array before the superclass
 * releases its own bindings.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.SelectableImageView;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class PickPictureTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private PickPictureTestFragment target;

  @UiThread
  public PickPictureTestFragment_ViewBinding(PickPictureTestFragment target, View source) {
    super(target, source);

    this.target = target;

    // The array order is ivImage1, ivImage2, ivImage3, which becomes imgViews[0..2]. setupImages
    // pairs those with positions 1 to 3, so reordering these lines changes which picture gets
    // which position. A missing view of the right type fails with the quoted field name.
    target.imgViews = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.ivImage1, "field 'imgViews'", SelectableImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivImage2, "field 'imgViews'", SelectableImageView.class),
        Utils.findRequiredViewAsType(source, R.id.ivImage3, "field 'imgViews'", SelectableImageView.class)
    );
  }

  @Override
  public void unbind() {
    PickPictureTestFragment target = this.target;
    // Once the first unbind has nulled target, a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgViews = null;

    super.unbind();
  }
}

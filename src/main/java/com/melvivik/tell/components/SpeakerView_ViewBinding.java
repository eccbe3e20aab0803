/*
 * Binds the four wave image fields of a SpeakerView to their views by id, and clears them again on
 * unbind.
 */
package com.melvivik.tell.components;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class SpeakerView_ViewBinding implements Unbinder {
  private SpeakerView target;

  @UiThread
  public SpeakerView_ViewBinding(SpeakerView target) {
    // The one-argument form searches the target's own view tree.
    this(target, target);
  }

  @UiThread
  public SpeakerView_ViewBinding(SpeakerView target, View source) {
    this.target = target;

    // Each lookup is required: if a view is missing or has the wrong type, the library throws with
    // the field named in the message.
    target.ivVol0 = Utils.findRequiredViewAsType(source, R.id.ivVol0, "field 'ivVol0'", ImageView.class);
    target.ivVol1 = Utils.findRequiredViewAsType(source, R.id.ivVol1, "field 'ivVol1'", ImageView.class);
    target.ivVol2 = Utils.findRequiredViewAsType(source, R.id.ivVol2, "field 'ivVol2'", ImageView.class);
    target.ivVol3 = Utils.findRequiredViewAsType(source, R.id.ivVol3, "field 'ivVol3'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeakerView target = this.target;
    // Unbinding twice fails, because the first call drops the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivVol0 = null;
    target.ivVol1 = null;
    target.ivVol2 = null;
    target.ivVol3 = null;
  }
}

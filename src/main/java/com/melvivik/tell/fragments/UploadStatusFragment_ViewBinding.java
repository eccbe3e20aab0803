/*
 * Binds UploadStatusFragment's lvUploads to the ListView with that id under the given root, after
 * the parent binding runs. unbind nulls the field before the parent's unbind, and a second call
 * throws IllegalStateException.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class UploadStatusFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private UploadStatusFragment target;

  @UiThread
  public UploadStatusFragment_ViewBinding(UploadStatusFragment target, View source) {
    super(target, source);

    this.target = target;

    target.lvUploads = Utils.findRequiredViewAsType(source, R.id.lvUploads, "field 'lvUploads'", ListView.class);
  }

  @Override
  public void unbind() {
    UploadStatusFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvUploads = null;

    super.unbind();
  }
}

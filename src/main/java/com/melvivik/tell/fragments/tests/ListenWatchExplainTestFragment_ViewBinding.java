/*
 * Binds ListenWatchExplainTestFragment's video container, progress bar and picture views from the
 * inflated layout into its fields, and nulls them on unbind. The base binding is constructed first
 * and unbound last.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ListenWatchExplainTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ListenWatchExplainTestFragment target;

  @UiThread
  public ListenWatchExplainTestFragment_ViewBinding(ListenWatchExplainTestFragment target,
      View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType fails if no view has the ID or the view is of another type; the
    // string names the field in that error.
    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", ViewGroup.class);
    target.pbVideoProgress = Utils.findRequiredViewAsType(source, R.id.pbVideoProgress, "field 'pbVideoProgress'", ProgressBar.class);
    target.ivPicture = Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListenWatchExplainTestFragment target = this.target;
    // Target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;
    target.pbVideoProgress = null;
    target.ivPicture = null;

    super.unbind();
  }
}

/*
 * Binds the video test fragment's views. The constructor first lets the parent binding attach its
 * own views. It then finds the video container and the progress bar in the source view, and fails
 * if either is missing or has the wrong type. unbind clears both fields, then the parent's.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class DescribeVideoTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private DescribeVideoTestFragment target;

  @UiThread
  public DescribeVideoTestFragment_ViewBinding(DescribeVideoTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", LinearLayout.class);
    target.videoProgress = Utils.findRequiredViewAsType(source, R.id.pbVideoProgress, "field 'videoProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    DescribeVideoTestFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;
    target.videoProgress = null;

    super.unbind();
  }
}

/*
 * Binds the three download views of AbstractDownloadFragment by id with ButterKnife, after the
 * parent binding has bound the inherited views. unbind reverses this, nulling these fields before
 * the parent clears its own. findRequiredView fails on construction if a view is missing, and a
 * second unbind throws because target is nulled on the first.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class AbstractDownloadFragment_ViewBinding extends NoNetworkFragment_ViewBinding {
  private AbstractDownloadFragment target;

  @UiThread
  public AbstractDownloadFragment_ViewBinding(AbstractDownloadFragment target, View source) {
    super(target, source);

    this.target = target;

    target.llDownloadContainer = Utils.findRequiredView(source, R.id.llDownloadContainer, "field 'llDownloadContainer'");
    target.tvDownloadProgress = Utils.findRequiredViewAsType(source, R.id.tvDownloadProgress, "field 'tvDownloadProgress'", TextView.class);
    target.pbDownloadProgress = Utils.findRequiredViewAsType(source, R.id.pbDownloadProgress, "field 'pbDownloadProgress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AbstractDownloadFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llDownloadContainer = null;
    target.tvDownloadProgress = null;
    target.pbDownloadProgress = null;

    super.unbind();
  }
}

/*
 * Adds the required tvDownloadError lookup to the base binding for NoNetworkFragment and clears
 * that field in unbind before delegating to the base class. Every NoNetworkFragment layout
 * therefore needs that text view, in addition to the optional title, home and back views.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class NoNetworkFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private NoNetworkFragment target;

  @UiThread
  public NoNetworkFragment_ViewBinding(NoNetworkFragment target, View source) {
    super(target, source);

    this.target = target;

    // Required lookup: throws when the layout lacks R.id.tvDownloadError, which lets the save and
    // visibility code use the field without null checks.
    target.tvDownloadError = Utils.findRequiredViewAsType(source, R.id.tvDownloadError, "field 'tvDownloadError'", TextView.class);
  }

  @Override
  public void unbind() {
    NoNetworkFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw before the base cleanup runs.
    this.target = null;

    target.tvDownloadError = null;

    super.unbind();
  }
}

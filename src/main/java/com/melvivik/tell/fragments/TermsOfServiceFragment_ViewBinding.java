/*
 * Binds tvTosContent of TermsOfServiceFragment to the view with that id under the given root,
 * after the parent binding runs. unbind nulls the field before the parent's unbind, and a second
 * unbind throws IllegalStateException.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class TermsOfServiceFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private TermsOfServiceFragment target;

  @UiThread
  public TermsOfServiceFragment_ViewBinding(TermsOfServiceFragment target, View source) {
    super(target, source);

    this.target = target;

    target.tvTosContent = Utils.findRequiredViewAsType(source, R.id.tvTosContent, "field 'tvTosContent'", TextView.class);
  }

  @Override
  public void unbind() {
    TermsOfServiceFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTosContent = null;

    super.unbind();
  }
}

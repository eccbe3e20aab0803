/*
 * Finds the row container and checkbox inside an inflated grade-band row and stores them on a
 * CheckboxBinding, then nulls them again in unbind. The lookups are required ones, so a row layout
 * lacking either id, or holding a view of another type, fails at bind time.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class SettingsDownloadFragment$CheckboxBinding_ViewBinding implements Unbinder {
  private SettingsDownloadFragment.CheckboxBinding target;

  @UiThread
  public SettingsDownloadFragment$CheckboxBinding_ViewBinding(SettingsDownloadFragment.CheckboxBinding target,
      View source) {
    this.target = target;

    target.llGradeBand = Utils.findRequiredViewAsType(source, R.id.llGradeBand, "field 'llGradeBand'", ViewGroup.class);
    target.cbGradeBand = Utils.findRequiredViewAsType(source, R.id.cbGradeBand, "field 'cbGradeBand'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingsDownloadFragment.CheckboxBinding target = this.target;
    // Unbind works once per binding: the target is cleared first, so a second call throws instead
    // of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llGradeBand = null;
    target.cbGradeBand = null;
  }
}

/*
 * Connects TestDoneFragment's text, container and progress views to its layout and routes taps on
 * btnSignOut to onSignOutClicked. The sign-out button has no field in the fragment, so its view is
 * held only in view2131361847. unbind uses that reference to remove the listener after nulling the
 * four fields, and a second unbind throws IllegalStateException.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class TestDoneFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private TestDoneFragment target;

  private View view2131361847;

  @UiThread
  public TestDoneFragment_ViewBinding(final TestDoneFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tvTestDoneDesc = Utils.findRequiredViewAsType(source, R.id.tvTestDoneDesc, "field 'tvTestDoneDesc'", TextView.class);
    target.llDownloadContainer = Utils.findRequiredView(source, R.id.llDownloadContainer, "field 'llDownloadContainer'");
    target.tvDownloadProgress = Utils.findRequiredViewAsType(source, R.id.tvDownloadProgress, "field 'tvDownloadProgress'", TextView.class);
    target.pbDownloadProgress = Utils.findRequiredViewAsType(source, R.id.pbDownloadProgress, "field 'pbDownloadProgress'", ProgressBar.class);
    // Only a method is bound to this id, so the lookup message names onSignOutClicked alone.
    view = Utils.findRequiredView(source, R.id.btnSignOut, "method 'onSignOutClicked'");
    view2131361847 = view;
    // The debouncing listener ignores taps that arrive before its re-enable runs on the main
    // thread, so a double tap signs out once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignOutClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TestDoneFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTestDoneDesc = null;
    target.llDownloadContainer = null;
    target.tvDownloadProgress = null;
    target.pbDownloadProgress = null;

    view2131361847.setOnClickListener(null);
    view2131361847 = null;

    super.unbind();
  }
}

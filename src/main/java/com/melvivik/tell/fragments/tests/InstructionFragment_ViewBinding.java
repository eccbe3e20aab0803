/*
 * Connects InstructionFragment to its inflated layout: it fills the container, progress bar,
 * replay icon and Next fields, and routes clicks on the last two to onReplyClicked and
 * onNextClicked. Clicks go through ButterKnife's DebouncingOnClickListener, which debounces rapid
 * repeated taps. unbind reverses all of it and must run only once.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class InstructionFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private InstructionFragment target;

  private View ivReplyView;

  private View btnNextView;

  /**
   * Each lookup is required, so a layout without one of these ids fails here with an exception
   * rather than later with a null field.
   */
  @UiThread
  public InstructionFragment_ViewBinding(final InstructionFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.vVideoContainer = Utils.findRequiredViewAsType(source, R.id.vVideoContainer, "field 'vVideoContainer'", LinearLayout.class);
    target.pbVideoProgress = Utils.findRequiredViewAsType(source, R.id.pbVideoProgress, "field 'pbVideoProgress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.ivReply, "field 'ivReply' and method 'onReplyClicked'");
    target.ivReply = Utils.castView(view, R.id.ivReply, "field 'ivReply'", ImageView.class);
    // Kept separately so unbind can still detach the listener after the target's fields are
    // nulled.
    ivReplyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReplyClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNextClicked'");
    target.btnNext = view;
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InstructionFragment target = this.target;
    // A second unbind throws, because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vVideoContainer = null;
    target.pbVideoProgress = null;
    target.ivReply = null;
    target.btnNext = null;

    ivReplyView.setOnClickListener(null);
    ivReplyView = null;
    btnNextView.setOnClickListener(null);
    btnNextView = null;

    super.unbind();
  }
}

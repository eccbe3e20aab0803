/*
 * Connects TestContainerFragment's fields to the views of its layout and routes taps on btnNext to
 * onNextClicked. The constructor finds each view by id under the source view and throws if one is
 * absent or of the wrong type. It keeps the next-button view in view2131361841 so that unbind can
 * later detach its listener. unbind may run only once: it drops the target, nulls every bound
 * field, removes the click listener and then lets the parent release its own bindings.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.MicLevelView;
import com.melvivik.tell.components.PaginationView;
import com.melvivik.tell.components.SpeakerView;
import com.melvivik.tell.components.SteppesBarView;
import com.melvivik.tell.components.TimerView;
import com.melvivik.tell.components.VolumeSeekBarView;

public class TestContainerFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private TestContainerFragment target;

  private View view2131361841;

  @UiThread
  public TestContainerFragment_ViewBinding(final TestContainerFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.sbvSteppes = Utils.findRequiredViewAsType(source, R.id.sbvSteppes, "field 'sbvSteppes'", SteppesBarView.class);
    target.svSpeaker = Utils.findRequiredViewAsType(source, R.id.svSpeaker, "field 'svSpeaker'", SpeakerView.class);
    target.rlTestActionBar = Utils.findRequiredView(source, R.id.rlTestActionBar, "field 'rlTestActionBar'");
    target.mlvMic = Utils.findRequiredViewAsType(source, R.id.mlvMic, "field 'mlvMic'", MicLevelView.class);
    target.flStandardTestContainer = Utils.findRequiredView(source, R.id.flStandardTestContainer, "field 'flStandardTestContainer'");
    target.pvPagination = Utils.findRequiredViewAsType(source, R.id.pvPagination, "field 'pvPagination'", PaginationView.class);
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tvTimer, "field 'tvTimer'", TimerView.class);
    // The same view serves both the btnNext field and the click handler, so the lookup message
    // names both uses.
    view = Utils.findRequiredView(source, R.id.btnNext, "field 'btnNext' and method 'onNextClicked'");
    target.btnNext = view;
    view2131361841 = view;
    // DebouncingOnClickListener ignores clicks that arrive before its re-enable runs on the main
    // thread, so a quick double tap calls onNextClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClicked();
      }
    });
    target.sbVolume = Utils.findRequiredViewAsType(source, R.id.sbVolume, "field 'sbVolume'", VolumeSeekBarView.class);
  }

  @Override
  public void unbind() {
    TestContainerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a repeat call hits the exception above instead of running the
    // cleanup twice.
    this.target = null;

    target.sbvSteppes = null;
    target.svSpeaker = null;
    target.rlTestActionBar = null;
    target.mlvMic = null;
    target.flStandardTestContainer = null;
    target.pvPagination = null;
    target.tvTimer = null;
    target.btnNext = null;
    target.sbVolume = null;

    // The listener is removed through the kept reference because target.btnNext has just been
    // nulled. Without this the anonymous listener would keep the fragment reachable from the view.
    view2131361841.setOnClickListener(null);
    view2131361841 = null;

    super.unbind();
  }
}

/*
 * Connects the fragment's view fields to views found by id in source, each lookup required to
 * succeed, and routes taps on fakeView to onSummaryClicked through a debouncing listener. unbind
 * nulls the fields, detaches that listener and then unbinds the base, and may run only once.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class ReadAndSummTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private ReadAndSummTestFragment target;

  /**
   * Keeps the fakeView so unbind can remove its click listener.
   */
  private View view2131361898;

  @UiThread
  public ReadAndSummTestFragment_ViewBinding(final ReadAndSummTestFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.etSummary = Utils.findRequiredViewAsType(source, R.id.etSummary, "field 'etSummary'", EditText.class);
    target.tvPassage = Utils.findRequiredViewAsType(source, R.id.tvPassage, "field 'tvPassage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fakeView, "field 'fakeView' and method 'onSummaryClicked'");
    target.fakeView = view;
    view2131361898 = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession before passing one on
    // to the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSummaryClicked();
      }
    });
    target.tvQuestion = Utils.findRequiredViewAsType(source, R.id.tvQuestion, "field 'tvQuestion'", TextView.class);
    target.vSeparator = Utils.findRequiredView(source, R.id.vSeparator, "field 'vSeparator'");
    target.etAnswer = Utils.findRequiredViewAsType(source, R.id.etAnswer, "field 'etAnswer'", EditText.class);
    target.svMainScroll = Utils.findRequiredViewAsType(source, R.id.svMainScroll, "field 'svMainScroll'", ScrollView.class);
  }

  @Override
  public void unbind() {
    ReadAndSummTestFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etSummary = null;
    target.tvPassage = null;
    target.fakeView = null;
    target.tvQuestion = null;
    target.vSeparator = null;
    target.etAnswer = null;
    target.svMainScroll = null;

    // Clearing the listener drops its reference to the fragment.
    view2131361898.setOnClickListener(null);
    view2131361898 = null;

    super.unbind();
  }
}

/*
 * Connects AbstractFragment's title, home and back fields to views in an inflated layout and
 * routes clicks on home and back to the fragment's handlers. All three lookups are optional, so a
 * layout missing any of these ids leaves that field null and sets no listener. unbind reverses
 * everything and may be called only once.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class AbstractFragment_ViewBinding implements Unbinder {
  private AbstractFragment target;

  /**
   * Keeps the vHome view that received a listener so unbind can remove that listener.
   */
  private View view2131362099;

  /**
   * Same as above, for the vBack view.
   */
  private View view2131362092;

  @UiThread
  public AbstractFragment_ViewBinding(final AbstractFragment target, View source) {
    this.target = target;

    View view;
    // Optional lookup: returns null rather than throwing when the layout lacks R.id.title.
    target.tvTitle = Utils.findOptionalViewAsType(source, R.id.title, "field 'tvTitle'", TextView.class);
    view = source.findViewById(R.id.vHome);
    target.vHome = view;
    if (view != null) {
      view2131362099 = view;
      // The debouncing listener filters out rapid repeated clicks, so one tap does not trigger the
      // handler twice.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onHomeButtonClicked();
        }
      });
    }
    view = source.findViewById(R.id.vBack);
    target.vBack = view;
    if (view != null) {
      view2131362092 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.onBackButtonClicked();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    AbstractFragment target = this.target;
    // target doubles as the "still bound" flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.vHome = null;
    target.vBack = null;

    if (view2131362099 != null) {
      view2131362099.setOnClickListener(null);
      view2131362099 = null;
    }
    if (view2131362092 != null) {
      view2131362092.setOnClickListener(null);
      view2131362092 = null;
    }
  }
}

/*
 * Binds MoveTextTestFragment's five views from the inflated layout into its fields, with the base
 * binding constructed first, and on unbind nulls them before unbinding the base. Several fields
 * come from layout IDs with other names: mainContainer from rlTestMoveWordsContainer,
 * wordContainer from rlMoveWordContainer, spaceholder from tvWordMoveSpaceholder and tvWord from
 * tvWordMove.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.FlowWordView;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

import org.apmem.tools.layouts.FlowLayout;

public class MoveTextTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private MoveTextTestFragment target;

  @UiThread
  public MoveTextTestFragment_ViewBinding(MoveTextTestFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mainContainer = Utils.findRequiredViewAsType(source, R.id.rlTestMoveWordsContainer, "field 'mainContainer'", ViewGroup.class);
    // flSentence must be a FlowLayout from the apmem library and tvWord a FlowWordView; a missing
    // view or one of another type makes the lookup fail.
    target.flSentence = Utils.findRequiredViewAsType(source, R.id.flSentence, "field 'flSentence'", FlowLayout.class);
    target.wordContainer = Utils.findRequiredViewAsType(source, R.id.rlMoveWordContainer, "field 'wordContainer'", ViewGroup.class);
    target.spaceholder = Utils.findRequiredViewAsType(source, R.id.tvWordMoveSpaceholder, "field 'spaceholder'", TextView.class);
    target.tvWord = Utils.findRequiredViewAsType(source, R.id.tvWordMove, "field 'tvWord'", FlowWordView.class);
  }

  @Override
  public void unbind() {
    MoveTextTestFragment target = this.target;
    // Target is nulled on the first call, so unbinding twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainContainer = null;
    target.flSentence = null;
    target.wordContainer = null;
    target.spaceholder = null;
    target.tvWord = null;

    super.unbind();
  }
}

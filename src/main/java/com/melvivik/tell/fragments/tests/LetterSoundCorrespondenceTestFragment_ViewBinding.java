/*
 * Binds LetterSoundCorrespondenceTestFragment's word container from the inflated layout and clears
 * it on unbind. The lookup is required, so a missing id throws at bind time. A second unbind
 * throws because target is cleared on the first one.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class LetterSoundCorrespondenceTestFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private LetterSoundCorrespondenceTestFragment target;

  @UiThread
  public LetterSoundCorrespondenceTestFragment_ViewBinding(LetterSoundCorrespondenceTestFragment target,
      View source) {
    super(target, source);

    this.target = target;

    target.llWordsContainer = Utils.findRequiredViewAsType(source, R.id.llWordsContainer, "field 'llWordsContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LetterSoundCorrespondenceTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llWordsContainer = null;

    super.unbind();
  }
}

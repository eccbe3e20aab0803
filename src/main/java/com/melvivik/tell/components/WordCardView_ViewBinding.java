/*
 * Connects a WordCardView's cardText and cardBackground fields to the card_text and
 * card_background views found under a source view, and sets both back to null on unbind. The
 * one-argument constructor searches inside the card itself.
 */
package com.melvivik.tell.components;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class WordCardView_ViewBinding implements Unbinder {
  private WordCardView target;

  @UiThread
  public WordCardView_ViewBinding(WordCardView target) {
    this(target, target);
  }

  @UiThread
  public WordCardView_ViewBinding(WordCardView target, View source) {
    this.target = target;

    // Each lookup fails at bind time if its id is missing from the source or the view found is not
    // of the requested class.
    target.cardText = Utils.findRequiredViewAsType(source, R.id.card_text, "field 'cardText'", TextView.class);
    target.cardBackground = Utils.findRequiredViewAsType(source, R.id.card_background, "field 'cardBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WordCardView target = this.target;
    // A cleared target means unbind has already run, so a second call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardText = null;
    target.cardBackground = null;
  }
}

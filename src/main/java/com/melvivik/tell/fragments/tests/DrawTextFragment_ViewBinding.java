/*
 * Binds the drawing fragment's background image, drawing view, container and eraser after the
 * parent binding has run. The eraser view is kept in a field so that its click listener, which
 * forwards debounced clicks to onEraserClicked, can be removed on unbind.
 */
package com.melvivik.tell.fragments.tests;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.DrawTextView;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class DrawTextFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private DrawTextFragment target;

  private View ivEraserView;

  @UiThread
  public DrawTextFragment_ViewBinding(final DrawTextFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.ivTextBg = Utils.findRequiredViewAsType(source, R.id.ivDrawTextBg, "field 'ivTextBg'", ImageView.class);
    target.vDrawText = Utils.findRequiredViewAsType(source, R.id.vDrawText, "field 'vDrawText'", DrawTextView.class);
    target.rlDrawText = Utils.findRequiredViewAsType(source, R.id.rlDrawText, "field 'rlDrawText'", RelativeLayout.class);
    // One lookup serves both the field and the click handler, and castView checks that the view is
    // an ImageView.
    view = Utils.findRequiredView(source, R.id.ivEraser, "field 'ivEraser' and method 'onEraserClicked'");
    target.ivEraser = Utils.castView(view, R.id.ivEraser, "field 'ivEraser'", ImageView.class);
    ivEraserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEraserClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DrawTextFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivTextBg = null;
    target.vDrawText = null;
    target.rlDrawText = null;
    target.ivEraser = null;

    // Detaching the listener stops later clicks from reaching a fragment whose view fields are now
    // null. target was already cleared above, so a second unbind throws.
    ivEraserView.setOnClickListener(null);
    ivEraserView = null;

    super.unbind();
  }
}

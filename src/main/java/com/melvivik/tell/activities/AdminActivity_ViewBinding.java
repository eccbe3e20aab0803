/*
 * Finds the four views that AdminActivity marks with @BindView and assigns them to its fields,
 * then sets those fields back to null on unbind. Binding needs the layout to be in place already,
 * because every lookup searches under the given source view.
 */
package com.melvivik.tell.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class AdminActivity_ViewBinding implements Unbinder {
  private AdminActivity target;

  @UiThread
  public AdminActivity_ViewBinding(AdminActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdminActivity_ViewBinding(AdminActivity target, View source) {
    this.target = target;

    // Throws if a view is missing or has the wrong type. The quoted field name is what appears in
    // that error.
    target.llEmptyStepContainer = Utils.findRequiredViewAsType(source, R.id.llEmptyStepContainer, "field 'llEmptyStepContainer'", LinearLayout.class);
    target.llFilledStepContainer = Utils.findRequiredViewAsType(source, R.id.llFilledStepContainer, "field 'llFilledStepContainer'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.svAdminActivity, "field 'scrollView'", ScrollView.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.flAdminFragmentContainer, "field 'fragmentContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdminActivity target = this.target;
    // A second unbind throws. target is cleared before the fields so this check catches any repeat
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llEmptyStepContainer = null;
    target.llFilledStepContainer = null;
    target.scrollView = null;
    target.fragmentContainer = null;
  }
}

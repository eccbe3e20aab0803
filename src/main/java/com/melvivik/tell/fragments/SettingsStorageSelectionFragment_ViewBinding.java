/*
 * Connects SettingsStorageSelectionFragment to its inflated layout with ButterKnife. The
 * constructor looks up each required view by id, casts it into the fragment's fields and wires the
 * two storage rows and the save button to their click handlers. Each clickable view is also kept
 * in a private field so unbind can remove its listener. unbind nulls the fragment's view fields
 * and detaches the listeners, then releases the superclass bindings; calling it a second time
 * throws IllegalStateException.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class SettingsStorageSelectionFragment_ViewBinding extends AbstractFragment_ViewBinding {
  private SettingsStorageSelectionFragment target;

  private View view2131361959;

  private View view2131361958;

  private View view2131361845;

  @UiThread
  public SettingsStorageSelectionFragment_ViewBinding(final SettingsStorageSelectionFragment target,
      View source) {
    // The superclass binds the fields inherited from AbstractFragment before this class binds its
    // own.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, so the layout must contain every view bound
    // here.
    view = Utils.findRequiredView(source, R.id.llStorageInternal, "field 'llStorageInternal' and method 'onInternalSelected'");
    target.llStorageInternal = Utils.castView(view, R.id.llStorageInternal, "field 'llStorageInternal'", ViewGroup.class);
    view2131361959 = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, which guards against rapid double taps on the rows and on save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInternalSelected();
      }
    });
    target.cbStorageInternal = Utils.findRequiredViewAsType(source, R.id.cbStorageInternal, "field 'cbStorageInternal'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.llStorageExternal, "field 'llStorageExternal' and method 'onExternalSelected'");
    target.llStorageExternal = Utils.castView(view, R.id.llStorageExternal, "field 'llStorageExternal'", ViewGroup.class);
    view2131361958 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onExternalSelected();
      }
    });
    target.cbStorageExternal = Utils.findRequiredViewAsType(source, R.id.cbStorageExternal, "field 'cbStorageExternal'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
    view2131361845 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    target.tvStorageChanged = Utils.findRequiredViewAsType(source, R.id.tvStorageChanged, "field 'tvStorageChanged'", TextView.class);
    target.tvRemoveWarning = Utils.findRequiredViewAsType(source, R.id.tvStorageRemoveWarning, "field 'tvRemoveWarning'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingsStorageSelectionFragment target = this.target;
    // target also serves as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llStorageInternal = null;
    target.cbStorageInternal = null;
    target.llStorageExternal = null;
    target.cbStorageExternal = null;
    target.btnSave = null;
    target.tvStorageChanged = null;
    target.tvRemoveWarning = null;

    view2131361959.setOnClickListener(null);
    view2131361959 = null;
    view2131361958.setOnClickListener(null);
    view2131361958 = null;
    view2131361845.setOnClickListener(null);
    view2131361845 = null;

    // Parent bindings are released last, after this class has cleared its own.
    super.unbind();
  }
}

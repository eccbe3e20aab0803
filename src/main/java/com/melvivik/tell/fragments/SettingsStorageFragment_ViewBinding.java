/*
 * Connects SettingsStorageFragment to its layout. The constructor finds each required view by id
 * and assigns it to the matching fragment field. It also sends clicks on the save button through a
 * debouncing listener to onSaveClicked. unbind reverses this by clearing the fields and the click
 * listener.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.GradeBandsCirclesView;

public class SettingsStorageFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private SettingsStorageFragment target;

    private View btnSaveView;

    @UiThread
    public SettingsStorageFragment_ViewBinding(final SettingsStorageFragment target, View source) {
        super(target, source);

        this.target = target;

        target.sbStorageSlider = Utils.findRequiredViewAsType(source, R.id.sbSlider, "field 'sbStorageSlider'", SeekBar.class);
        target.tvSelectedCapacity1 = Utils.findRequiredViewAsType(source, R.id.tvSelectedCapacity1, "field 'tvSelectedCapacity1'", TextView.class);
        target.tvSelectedCapacity2 = Utils.findRequiredViewAsType(source, R.id.tvSelectedCapacity2, "field 'tvSelectedCapacity2'", TextView.class);
        target.brandCircles = Utils.findRequiredViewAsType(source, R.id.brandCircles, "field 'brandCircles'", GradeBandsCirclesView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onSaveClicked'");
        target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", Button.class);
        // The view is kept so unbind can remove its click listener.
        btnSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsStorageFragment target = this.target;
        // target is cleared first, so a second unbind throws instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sbStorageSlider = null;
        target.tvSelectedCapacity1 = null;
        target.tvSelectedCapacity2 = null;
        target.brandCircles = null;
        target.btnSave = null;

        btnSaveView.setOnClickListener(null);
        btnSaveView = null;

        super.unbind();
    }
}

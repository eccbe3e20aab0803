/*
 * Wires the four reason buttons in AdminReasonFragment's layout (emergency, time ended, student
 * and other) to the fragment's matching click handlers. The constructor finds each button with
 * findRequiredView, which fails at bind time if the layout lacks that id. It keeps each button in
 * a field and attaches a debouncing listener. unbind checks that it has not already run, detaches
 * and forgets every listener, then calls the base unbind.
 */
package com.melvivik.tell.fragments.admins;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AdminReasonFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private AdminReasonFragment target;

    /**
     * Button references kept only so unbind can remove their listeners.
     */
    private View view2131361834;
    private View view2131361855;
    private View view2131361852;
    private View view2131361842;

    @UiThread
    public AdminReasonFragment_ViewBinding(final AdminReasonFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnEmergency, "method 'onEmergencyButtonClick'");
        view2131361834 = view;
        // Debouncing drops taps that quickly follow an accepted one, so a double tap on a reason
        // does not advance the flow twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmergencyButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnTimeEnded, "method 'onTimeEndedButtonClick'");
        view2131361855 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTimeEndedButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnStudent, "method 'onStudentButtonClick'");
        view2131361852 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStudentButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnOther, "method 'onOtherButtonClick'");
        view2131361842 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onOtherButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Unlike AdminCodeFragment_ViewBinding, this binding sets no fragment fields, so only the
        // listeners need clearing after this check.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view2131361834.setOnClickListener(null);
        view2131361834 = null;
        view2131361855.setOnClickListener(null);
        view2131361855 = null;
        view2131361852.setOnClickListener(null);
        view2131361852 = null;
        view2131361842.setOnClickListener(null);
        view2131361842 = null;

        super.unbind();
    }
}

/*
 * Wires the resume and start-new buttons in AdminChooseResolutionFragment's layout to its click
 * handlers and removes that wiring on unbind. The constructor finds each button, keeps it in a
 * field and sets a debouncing listener that calls the target's handler. unbind clears both
 * listeners and then defers to the base binding.
 */
package com.melvivik.tell.fragments.admins;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AdminChooseResolutionFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private AdminChooseResolutionFragment target;

    private View view2131361844;
    private View view2131361849;

    @UiThread
    public AdminChooseResolutionFragment_ViewBinding(final AdminChooseResolutionFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btnResume, "method 'onResumeButtonClick'");
        view2131361844 = view;
        // The handlers can stay protected because this class sits in the same package as the
        // fragment.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onResumeButtonClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnStartNew, "method 'onStartNewButtonClick'");
        view2131361849 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartNewButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so a second call fails here and not on the
        // nulled fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view2131361844.setOnClickListener(null);
        view2131361844 = null;
        view2131361849.setOnClickListener(null);
        view2131361849 = null;

        super.unbind();
    }
}

/*
 * Binds AdminCodeFragment's passcode field and submit button into the fragment's fields and wires
 * the button's click to onSubmitClicked. unbind checks and clears the stored target, then nulls
 * the fragment's view fields so they do not outlive the view. It then detaches the click listener
 * and finally defers to the base binding.
 */
package com.melvivik.tell.fragments.admins;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AdminCodeFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private AdminCodeFragment target;

    private View view2131361853;

    @UiThread
    public AdminCodeFragment_ViewBinding(final AdminCodeFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        target.etAdminPasscode = Utils.findRequiredViewAsType(source, R.id.etAdminPasscode, "field 'etAdminPasscode'", EditText.class);
        // The submit button is looked up once and used both for the btnSubmit field, after a
        // type-checked cast, and for the click listener.
        view = Utils.findRequiredView(source, R.id.btnSubmit, "field 'btnSubmit' and method 'onSubmitClicked'");
        target.btnSubmit = Utils.castView(view, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
        view2131361853 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSubmitClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is needed because this.target is nulled before the fragment's fields are
        // cleared through it.
        AdminCodeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etAdminPasscode = null;
        target.btnSubmit = null;

        view2131361853.setOnClickListener(null);
        view2131361853 = null;

        super.unbind();
    }
}

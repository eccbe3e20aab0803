/*
 * Binds SettingsSignInFragment's logo, passcode field, scroll view and bottom view, and sends
 * clicks on the submit button to onSubmitClicked. Base bindings are made first and released last.
 * unbind clears the four fields and the submit listener, and it throws if called twice.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class SettingsSignInFragment_ViewBinding extends AbstractFragment_ViewBinding
{
    private SettingsSignInFragment target;

    private View view2131361853;

    @UiThread
    public SettingsSignInFragment_ViewBinding(final SettingsSignInFragment target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        target.ivLogo = Utils.findRequiredViewAsType(source, R.id.ivLogo, "field 'ivLogo'",
                ImageView.class);
        target.etTellId = Utils.findRequiredViewAsType(source, R.id.etTellId, "field 'etTellId'",
                EditText.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.svSignInForm, "field 'scrollView'",
                ScrollView.class);
        // Bound as a plain View, since only its position, height and padding are read.
        target.bottomView = Utils.findRequiredView(source, R.id.bottom_view, "field 'bottomView'");

        view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onSubmitClicked'");
        view2131361853 = view;
        // The debouncing listener holds target, so the button references the fragment until unbind
        // detaches the listener.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onSubmitClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        SettingsSignInFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields so that a repeated unbind fails the null check.
        this.target = null;

        target.ivLogo = null;
        target.etTellId = null;
        target.scrollView = null;
        target.bottomView = null;

        view2131361853.setOnClickListener(null);
        view2131361853 = null;

        super.unbind();
    }
}

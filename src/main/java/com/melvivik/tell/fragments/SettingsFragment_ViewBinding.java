/*
 * Wires SettingsFragment's four clickable views to their handlers without storing any view on the
 * fragment. Each view is kept in a private field so that unbind can remove its listener.
 * Base-class bindings are made first and released last. A second unbind call throws.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class SettingsFragment_ViewBinding extends AbstractFragment_ViewBinding
{
    private SettingsFragment target;

    private View view2131361851;
    private View view2131361850;
    private View view2131361833;
    private View view2131362084;

    @UiThread
    public SettingsFragment_ViewBinding(final SettingsFragment target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        // The description names only the method, since no field is assigned; it appears in the
        // error thrown when the id is missing from the layout.
        view = Utils.findRequiredView(source, R.id.btnStorageSelection, "method 'onStorageSelectionClicked'");
        view2131361851 = view;
        // The debouncing listener captures target, so the view holds the fragment until unbind
        // detaches the listener.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onStorageSelectionClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnStorage, "method 'onStorageClicked'");
        view2131361850 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onStorageClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnDownload, "method 'onDownloadClicked'");
        view2131361833 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0) {
                target.onDownloadClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.tvTosAck, "method 'onTosAckClick'");
        view2131362084 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0) {
                target.onTosAckClick();
            }
        });
    }

    @Override
    public void unbind()
    {
        // target is checked and cleared directly, without a local copy, because there are no
        // fragment fields to null out afterwards.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        view2131361851.setOnClickListener(null);
        view2131361851 = null;
        view2131361850.setOnClickListener(null);
        view2131361850 = null;
        view2131361833.setOnClickListener(null);
        view2131361833 = null;
        view2131362084.setOnClickListener(null);
        view2131362084 = null;

        super.unbind();
    }
}

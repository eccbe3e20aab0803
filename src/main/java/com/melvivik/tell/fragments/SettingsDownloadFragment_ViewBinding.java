/*
 * Binds SettingsDownloadFragment's download-screen views to its fields and routes clicks on its
 * two buttons to the download and cancel handlers. NoNetworkFragment_ViewBinding binds the
 * parent's views before these and releases them after. Only the two buttons are also held in
 * private fields, since they carry the listeners that unbind must remove. A second unbind call
 * throws.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.components.GradeBandsDownloadView;

public class SettingsDownloadFragment_ViewBinding extends NoNetworkFragment_ViewBinding
{
    private SettingsDownloadFragment target;

    private View view2131361833;
    private View view2131361832;

    @UiThread
    public SettingsDownloadFragment_ViewBinding(final SettingsDownloadFragment target, View source)
    {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType both finds and casts the view. It throws if the id is missing or
        // the view is not of the given class, and the quoted string appears in that message.
        target.vCheckboxContainer = Utils.findRequiredViewAsType(source, R.id.vCheckboxContainer, "field 'vCheckboxContainer'",
                ViewGroup.class);
        target.gradeBandsDownloadView = Utils.findRequiredViewAsType(source, R.id.gradeBrandsDownload, "field 'gradeBandsDownloadView'",
                GradeBandsDownloadView.class);
        target.tvCapacityWarning = Utils.findRequiredViewAsType(source, R.id.tvCapacityWarning, "field 'tvCapacityWarning'",
                TextView.class);
        target.tvAvailableCapacity = Utils.findRequiredViewAsType(source, R.id.tvAvailableCapacity, "field 'tvAvailableCapacity'",
                TextView.class);
        view = Utils.findRequiredView(source, R.id.btnDownload, "field 'btnDownload' and method 'onDownloadClicked'");
        target.btnDownload = Utils.castView(view, R.id.btnDownload, "field 'btnDownload'", Button.class);
        view2131361833 = view;
        // Clicks go through a debouncing listener that captures target, so the button keeps the
        // fragment reachable until unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onDownloadClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnCancelDownload, "field 'btnCancelDownload' and method 'onCancelDownloadClicked'");
        target.btnCancelDownload = Utils.castView(view, R.id.btnCancelDownload, "field 'btnCancelDownload'", Button.class);
        view2131361832 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.onCancelDownloadClicked();
            }
        });
        target.tvDownloadSuccessful = Utils.findRequiredViewAsType(source, R.id.tvDownloadSuccessful, "field 'tvDownloadSuccessful'",
                TextView.class);
        target.llDownloadGradeBandsProgress = Utils.findRequiredViewAsType(source, R.id.llDownloadGradeBandsProgress,
                "field 'llDownloadGradeBandsProgress'", LinearLayout.class);
        // Bound without a type check, so vProgress is only known to be some View.
        target.vProgress = Utils.findRequiredView(source, R.id.vProgress, "field 'vProgress'");
    }

    @Override
    public void unbind()
    {
        SettingsDownloadFragment target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared before the fields so that a second unbind call fails the null check above.
        this.target = null;

        target.vCheckboxContainer = null;
        target.gradeBandsDownloadView = null;
        target.tvCapacityWarning = null;
        target.tvAvailableCapacity = null;
        target.btnDownload = null;
        target.btnCancelDownload = null;
        target.tvDownloadSuccessful = null;
        target.llDownloadGradeBandsProgress = null;
        target.vProgress = null;

        // Only the two clickable views need their listeners detached; no other bound view received
        // one here.
        view2131361833.setOnClickListener(null);
        view2131361833 = null;
        view2131361832.setOnClickListener(null);
        view2131361832 = null;

        // The parent bindings from NoNetworkFragment_ViewBinding are released last.
        super.unbind();
    }
}

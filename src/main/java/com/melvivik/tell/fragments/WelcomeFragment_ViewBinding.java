/*
 * Connects four buttons in the welcome screen's layout to WelcomeFragment's click handlers and
 * removes that wiring on unbind. The constructor finds each button in the source view and keeps it
 * in a field. It then attaches a debouncing listener that forwards the click to the matching
 * method on target. unbind reverses this and then hands off to the base binding, and it may run
 * only once.
 */
package com.melvivik.tell.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;

public class WelcomeFragment_ViewBinding extends AbstractFragment_ViewBinding {
    /**
     * Set to null by unbind, which treats a null value as proof that the bindings were already
     * cleared.
     */
    private WelcomeFragment target;

    /**
     * Button references kept only so unbind can detach their listeners; each field holds the
     * button found for one id below.
     */
    private View view2131361843;
    private View view2131361848;
    private View view2131361846;
    private View view2131361857;

    @UiThread
    public WelcomeFragment_ViewBinding(final WelcomeFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredView throws an exception naming the handler from the description if the
        // layout lacks this id, so a removed button shows up at bind time instead of as a silent
        // dead click.
        view = Utils.findRequiredView(source, R.id.btnPractice, "method 'onPracticeClicked'");
        view2131361843 = view;
        // The debouncing listener lets one click through and drops repeats that follow in quick
        // succession, so a double tap does not call onPracticeClicked twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPracticeClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnStart, "method 'onStartClicked'");
        view2131361848 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onStartClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnSettings, "method 'onSettingsClicked'");
        view2131361846 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettingsClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnUploadStatus, "method 'onUploadStatusClicked'");
        view2131361857 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUploadStatusClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Checked before anything is cleared, so a second unbind throws here instead of calling
        // setOnClickListener on fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Removing each listener drops the anonymous class that captures the fragment, so the
        // views no longer keep it reachable.
        view2131361843.setOnClickListener(null);
        view2131361843 = null;
        view2131361848.setOnClickListener(null);
        view2131361848 = null;
        view2131361846.setOnClickListener(null);
        view2131361846 = null;
        view2131361857.setOnClickListener(null);
        view2131361857 = null;

        // Called last, so the base class clears its own bindings after this class's bindings are
        // cleared.
        super.unbind();
    }
}

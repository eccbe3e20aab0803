/*
 * Binds the two description TextViews of AdminTryAgainFragment into its fields and connects the
 * try-again button to onTryAgainButtonClick. unbind nulls the fragment's text view fields and
 * removes the button listener before the base binding clears its own.
 */
package com.melvivik.tell.fragments.admins;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.AbstractFragment_ViewBinding;

public class AdminTryAgainFragment_ViewBinding extends AbstractFragment_ViewBinding {
    private AdminTryAgainFragment target;

    private View view2131361856;

    @UiThread
    public AdminTryAgainFragment_ViewBinding(final AdminTryAgainFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // findRequiredViewAsType finds the view and checks that it is a TextView, throwing with
        // the field description if the id is missing or the type differs.
        target.tvAdminDesc1 = Utils.findRequiredViewAsType(source, R.id.tvAdminDesc1, "field 'tvAdminDesc1'", TextView.class);
        target.tvAdminDesc2 = Utils.findRequiredViewAsType(source, R.id.tvAdminDesc2, "field 'tvAdminDesc2'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btnTryAgain, "method 'onTryAgainButtonClick'");
        view2131361856 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTryAgainButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the fragment's fields be cleared after this.target is set to null,
        // which marks the binding as spent.
        AdminTryAgainFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvAdminDesc1 = null;
        target.tvAdminDesc2 = null;

        view2131361856.setOnClickListener(null);
        view2131361856 = null;

        super.unbind();
    }
}

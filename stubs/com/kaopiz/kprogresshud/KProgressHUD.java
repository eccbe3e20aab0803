// Stand-in for com.kaopiz.kprogresshud.KProgressHUD (com.kaopiz:kprogresshud), which no registry serves: a dialog
// with a spinning indicator, a label and a details label.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {
    /** The indicator: SPIN_INDETERMINATE is a spinner of unknown duration, the only one offered. */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Dialog mDialog;
    private final TextView mLabel;
    private final TextView mDetailsLabel;

    private KProgressHUD(Context context) {
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(padding / 2f);
        box.setBackground(background);
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        box.addView(spinner);
        mLabel = addText(box, 17);
        mDetailsLabel = addText(box, 14);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(box);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static TextView addText(LinearLayout box, int sizeSp) {
        TextView text = new TextView(box.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(sizeSp);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        box.addView(text);
        return text;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        mDialog.setCancelable(isCancellable);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        setText(mLabel, label);
        return this;
    }

    public KProgressHUD setDetailsLabel(String detailsLabel) {
        setText(mDetailsLabel, detailsLabel);
        return this;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            mDialog.show();
        }
        return this;
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

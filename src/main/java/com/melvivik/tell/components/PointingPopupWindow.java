/*
 * Static helpers that inflate a popup with an icon and bold text. They show it either below an
 * anchor view or at a gravity-based position in the anchor's window. Both shortcuts go through
 * show, which picks the background and the placement from the Type. Callers get back only a handle
 * that dismisses the Android popup it wraps.
 */
package com.melvivik.tell.components;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.FontCache;

public class PointingPopupWindow {

    public enum Type {
        CENTERED,
        DROPDOWN
    }

    public interface PopupWindow {
        void dismiss();
    }

    public static PopupWindow showCentered(int iconResId, CharSequence text, View anchor, int x, int y, int gravity) {
        return show(iconResId, text, anchor, x, y, gravity, Type.CENTERED);
    }

    public static PopupWindow showAsDropDown(int iconResId, CharSequence text, View anchor, int x, int y, int gravity) {
        return show(iconResId, text, anchor, x, y, gravity, Type.DROPDOWN);
    }

    public static PopupWindow show(int iconResId, CharSequence text, View anchor, int x, int y, int gravity, Type type) {
        // Inflated without a parent, because the popup window supplies the container and wraps the
        // content size.
        View view = LayoutInflater.from(anchor.getContext()).inflate(R.layout.popup_window, null);
        if (type == Type.DROPDOWN) {
            view.setBackgroundResource(R.drawable.popup_window_top_left);
        } else if (type == Type.CENTERED) {
            view.setBackgroundResource(R.drawable.popup_window);
        }
        final android.widget.PopupWindow popupWindow = new android.widget.PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= 21) {
            popupWindow.setElevation(5.0f);
        }
        // The popup takes no touches and does not close on outside touches, so it stays up until
        // dismiss is called on the returned handle.
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(false);

        TextView textView = (TextView) view.findViewById(R.id.text);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        textView.setTypeface(FontCache.getInstance().get("HelveticaBold"));
        textView.setText(text);
        icon.setImageResource(iconResId);

        if (type == Type.DROPDOWN) {
            // Dropdown places the popup relative to the anchor, using x and y as offsets. Centered
            // uses the anchor only to find its window, then places the popup by gravity and x, y.
            popupWindow.showAsDropDown(anchor, x, y, gravity);
        } else if (type == Type.CENTERED) {
            popupWindow.showAtLocation(anchor, gravity, x, y);
        }

        return new PopupWindow() {
            @Override
            public void dismiss() {
                popupWindow.dismiss();
            }
        };

    }
}

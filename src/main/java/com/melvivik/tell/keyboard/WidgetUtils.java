/*
 * Static helper that returns a view's on-screen x and y as a two-element array, left at {0, 0}
 * when the view is null.
 */
package com.melvivik.tell.keyboard;

import android.view.View;

public final class WidgetUtils {

    private WidgetUtils() {

    }

    public static int[] getLocationOnScreen(View view) {
        int[] coordinates = new int[2];
        if (view != null) {
            view.getLocationOnScreen(coordinates);
        }
        return coordinates;
    }
}

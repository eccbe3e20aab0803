/*
 * Device checks: whether the app runs under the Android runtime of Chrome OS, and the physical
 * screen diagonal used to tell large displays apart.
 */
package com.melvivik.tell.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * System feature name that the ARC runtime reports to the package manager.
     */
    private static final String ORG_CHROMIUM_ARC_DEVICE_MANAGEMENT = "org.chromium.arc.device_management";

    public static boolean isOnChrome(@NonNull Context context) {
        return context.getPackageManager()
                .hasSystemFeature(ORG_CHROMIUM_ARC_DEVICE_MANAGEMENT);
    }

    public static double getScreenSizeInInches(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        // Each side is converted to inches and squared, and the diagonal is the square root of
        // their sum. For example, 1600 px at 320 dpi is 5 in, 2560 px at 320 dpi is 8 in, and
        // sqrt(25 + 64) gives about 9.43 in.
        double x = Math.pow((double) widthPixels/dm.xdpi,2);
        double y = Math.pow((double) heightPixels/dm.ydpi,2);
        return Math.sqrt(x+y);
    }

    public static boolean isLargeDisplay(@NonNull Context context) {
        // The test is strictly greater than 8, so a diagonal of exactly 8.0 inches does not count
        // as large.
        return getScreenSizeInInches(context) > 8.0d;
    }
}

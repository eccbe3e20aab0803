/*
 * Lets layouts set a TextView's typeface through a data-binding font attribute; the Typeface is
 * looked up by name in the shared FontCache.
 */
package com.melvivik.tell.utils;

import android.databinding.BindingAdapter;
import android.graphics.Typeface;
import android.widget.TextView;

public class Bindings {
    @BindingAdapter("font")
    public static void setFont(TextView textView, String fontName) {
        FontCache cacheFont = FontCache.getInstance();
        Typeface typeface = cacheFont.get(fontName);

        textView.setTypeface(typeface);
    }
}

/*
 * A single shared instance maps names registered with addFont to asset files. On the first get of
 * a name it loads the typeface with Typeface.createFromAsset and caches it. Both methods lock the
 * instance.
 */
package com.melvivik.tell.utils;

import android.graphics.Typeface;

import com.melvivik.tell.TellApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces by name, each loaded once from the assets root on first use. An unregistered name
 * gives null.
 */
public class FontCache {

    private static final FontCache instance = new FontCache();

    private final Map<String, String> assetFiles = new HashMap<>();

    private final Map<String, Typeface> typefaces = new HashMap<>();

    public static FontCache getInstance() {
        return instance;
    }

    public synchronized void addFont(String name, String assetFile) {
        assetFiles.put(name, assetFile);
        // Dropping the cached typeface makes a re-registered name load its new file on the next
        // get.
        typefaces.remove(name);
    }

    public synchronized Typeface get(String name) {
        Typeface typeface = typefaces.get(name);
        String assetFile = assetFiles.get(name);
        if (typeface == null && assetFile != null) {
            typeface = Typeface.createFromAsset(TellApplication.getAppContext().getAssets(), assetFile);
            typefaces.put(name, typeface);
        }
        return typeface;
    }
}

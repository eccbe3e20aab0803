/*
 * Static holder for the Android context, package data and asset manager, which must be assigned
 * before Config.init, because init opens the bundled plists through assetManager.
 */
package com.evsara.mdt.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import java.io.File;

public class SystemConfig {
    
    public static Context                   context;
    public static PackageManager            packageManager;
    public static String                    packageName;
    public static AssetManager              assetManager;

    private static File                     rootDir;
    private static File                     cacheDir;
    
    /**
     * Caches the files directory once a context is set; while context is null it returns null and
     * tries again on the next call.
     */
    public static File getRootDir() {

        if (rootDir == null) {
            rootDir = (context == null)?null:context.getFilesDir();    
        }
        
        return rootDir;
    }
    
    /**
     * Same caching as getRootDir, applied to the cache directory.
     */
    public static File getCacheDir() {
        
        if( cacheDir == null) {
            cacheDir = (context == null)?null:context.getCacheDir();
        }
        
        return cacheDir;
    }
}

package com.evsara.mdt;

import android.content.Context;
import android.os.Environment;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.system.System;
import com.melvivik.tell.test.TELLTestMgr;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** Starts the framework as the app's start-up does (its TestMgr first), on a device with 1 GB free. */
public class MdtTestSystem {

    public static System start() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 262144, 262144);
        SystemConfig.context = context;
        SystemConfig.packageManager = context.getPackageManager();
        SystemConfig.assetManager = context.getAssets();
        SystemConfig.packageName = context.getPackageName();
        TELLTestMgr.getInstance();
        return System.getInstance();
    }
}

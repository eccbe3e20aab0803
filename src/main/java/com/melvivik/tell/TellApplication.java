/*
 * Sets up process-wide state when the application starts. It stores static references to itself
 * and its context, hands the context, package manager, asset manager and package name to
 * SystemConfig, registers five fonts in FontCache and installs the service authorization token on
 * NetworkMgr. It also registers a receiver for media mount and eject broadcasts on the file
 * scheme, and turns each one into a sticky StorageEvent on the default EventBus. Activities
 * subscribe to that event. An in-memory access code and an initialized flag are kept on the
 * instance for other code to set and read.
 */
package com.melvivik.tell;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melvivik.tell.event.StorageEvent;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Class for application-wide state
 *
 */
public class TellApplication extends Application {
    /**
     * Set in onCreate, so getAppContext returns null before the application object has been
     * created.
     */
    private static Context context;
    /**
     * Assigned in onCreate, so getInstance returns null until then.
     */
    private static TellApplication appInstance;
    private String accessCode;
    /**
     * Starts false in every new process; AbstractActivity.onCreate relaunches the launcher
     * activity while it is still false.
     */
    private boolean isAppInitialized = false;

    /**
     * Shared lock and readiness flag: the storage task in AbstractActivity synchronizes on it,
     * sets it false while switching storage and sets it back to true afterwards.
     */
    public static final AtomicBoolean MDTinitialized = new AtomicBoolean(false);

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log( 3, "initializing application ..." );

        this.appInstance = this;

        // The access code lives only in memory and is lost when the process ends.
        accessCode = null;

        TellApplication.context = getApplicationContext();
        SystemConfig.context = getApplicationContext();
        SystemConfig.packageManager = getPackageManager();
        SystemConfig.assetManager = getAssets();
        SystemConfig.packageName = getPackageName();

        //Initialize the font cache
        FontCache.getInstance().addFont("Textbook", "Helvetica_Textbook.ttf");
        FontCache.getInstance().addFont("TextbookItalic", "Helvetica_Textbook_Italic.ttf");
        FontCache.getInstance().addFont("HelveticaTextbookBold", "Helvetica_Textbook_Bold.ttf");
        FontCache.getInstance().addFont("HelveticaBold", "Helvetica_Bold.ttf");
        FontCache.getInstance().addFont("HelveticaTextbookBoldOblique", "Helvetica_Textbook_Bold-Oblique.ttf");

        // The token comes from the build configuration and is handed to NetworkMgr once, at
        // startup.
        String basicAuthHashEncoded = BuildConfig.BASIC_AUTH;
        NetworkMgr.setServiceAuthorizationToken(basicAuthHashEncoded);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");

        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                switch (intent.getAction()) {
                    case Intent.ACTION_MEDIA_MOUNTED:
                        Logger.log( 2, "received SDcard broadcast MOUNTED data:{} extra:{}", intent.getData(), intent.getExtras() );
                        // A sticky post keeps the last event on the bus, so an activity that
                        // registers later in onStart still receives it; the subscribers remove it
                        // after handling. getData is expected here because the filter only matches
                        // the file scheme.
                        EventBus.getDefault().postSticky( new StorageEvent( true, intent.getData().getPath() ) );
                        break;

                    case Intent.ACTION_MEDIA_EJECT:
                        Logger.log( 2, "received SDcard broadcast EJECT data:{} extra:{}", intent.getData(), intent.getExtras() );
                        EventBus.getDefault().postSticky( new StorageEvent( false, intent.getData().getPath() ) );
                        break;
                }
            }
        }, intentFilter);
    }

    public static TellApplication getInstance() {
        return appInstance;
    }

	public void saveAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public String getStoredAccessCode() {
		return accessCode;
	}

    public boolean isAppInitialized() {
        return isAppInitialized;
    }

    public void setAppInitialized(boolean appInitialized) {
        isAppInitialized = appInitialized;
    }

}

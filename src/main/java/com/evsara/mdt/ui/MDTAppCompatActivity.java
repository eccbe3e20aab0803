/*
 * Base activity that keeps one connectivity receiver, shared by every activity through a static
 * field, registered while an activity is in the foreground. onResume registers it once the MDT
 * system reports initialized, and onPause unregisters it and clears the field, so the next resumed
 * activity registers it again. onRestoreInstanceState refreshes the global SystemConfig
 * references, copies the saved bundle into an MdtStateModule, and runs restoreAppState and the
 * network daemon check on a background thread before calling onPostRestoreInstanceState on the UI
 * thread. The other lifecycle overrides only log.
 */
package com.evsara.mdt.ui;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.evsara.mdt.config.SystemConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.network.reachability.Reachability;
import com.evsara.mdt.utils.MdtStateModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class MDTAppCompatActivity extends AppCompatActivity
{

    /**
     * Static, so one receiver is shared by all activity instances; null means no registration is
     * active, and register and unregister change it only under the class lock.
     */
    private static Reachability mdtReachability;

    //----------------------------MDT----------------------------------------------------//

    protected boolean isReachabilityRegistered()
    {
        return mdtReachability != null;
    }

    //---------------------------Reachability----------------------------------------//
    private void registerReachability()
    {
        // The class lock makes the null check and the assignment one step, so two activities
        // cannot both register a receiver.
        synchronized (MDTAppCompatActivity.class)
        {
            Logger.log(2,"registerReachability Activity {}, isReachability {}",this,isReachabilityRegistered());
            if (!isReachabilityRegistered())
            {
                mdtReachability = NetworkMgr.getInstance().getMDTReachability();
                IntentFilter conFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // Registered through this activity's context, though a different activity may
                // later be the one that unregisters it.
                registerReceiver(mdtReachability, conFilter);
                Logger.log(2,"registerReachability Registered! Activity {}, isReachability {}",this,isReachabilityRegistered());

            }
        }
    }

    private void unregisterReachability()
    {
        synchronized (MDTAppCompatActivity.class)
        {
            Logger.log(2,"unregisterReachability Activity {}, isReachability {}",this,isReachabilityRegistered());
            if (isReachabilityRegistered())
            {
                try {
                    // Android throws IllegalArgumentException when the receiver is not registered
                    // with this context, which can happen because the field is shared across
                    // activities; it is logged and not rethrown.
                    unregisterReceiver(mdtReachability);
                } catch (IllegalArgumentException e)
                {
                    Logger.log(5, "IllegalArgumentException in unregister receiver, mdtReachability={}", mdtReachability, e);
                }

                catch (Exception e)
                {
                    Logger.log(5, "Exception in unregister receiver", e);
                }

                // Cleared even when unregistering failed, so the next onResume registers again.
                mdtReachability = null;
                Logger.log(2,"unregisterReachability Unregistered! Activity {}, isReachability {}",this,isReachabilityRegistered());

            }
        }
    }

    /**
     * Called after onCreate of the Activity.
     *<b>NOTE:</b> before onResume()
     * @param savedInstanceState
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        Logger.log(2,"onPostCreate Activity {}, isReachability {}",this,isReachabilityRegistered());
    }


    @Override
    protected void onResume() {

        super.onResume();
        Logger.log(2,"onResume Activity {}, isReachability {}",this,isReachabilityRegistered());
        //if the MDT system is initialized then listen for connectivity changes
        if(com.evsara.mdt.system.System.isSystemInitialized())
        {
            registerReachability();
        }
    }

    @Override
    protected void onStop() {
        Logger.log(2,"onStop Activity {}, isReachability {}",this,isReachabilityRegistered());
        super.onStop();
    }
    /**
     * Called by MDT to restore AppState after activity is created
     */
    @CallSuper
    protected void restoreAppState(MdtStateModule mdtState)
    {
        // Subclasses overriding this must call super; it is invoked on the background restore
        // thread, not the UI thread.
        Logger.log(2,"restoreAppState Activity {}, isReachability {}",this,isReachabilityRegistered());

    }

    /**
     * To be overridden by derived class to perform tasks on UI Thread after the restore has been called.
     */
    @CallSuper
    protected void onPostRestoreInstanceState() {
        Logger.log(2,"onPostRestoreInstaceState Activity {}, isReachability {}",this,isReachabilityRegistered());

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Android pauses the old activity before the next one resumes, so releasing here lets the
        // incoming activity's onResume register the receiver again.
        unregisterReachability();
        Logger.log(2,"onPause Activity {}, isReachability {}",this,isReachabilityRegistered());

    }

    @Override
    protected void onDestroy() {
        Logger.log(2,"onDestroy Activity {}, isReachability {}",this,isReachabilityRegistered());
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log(2,"onSavedInstanceState Activity {}, isReachability {}",this,isReachabilityRegistered());

    }

    @CallSuper
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.log(2,"onRestoreInstance Activity {}, isReachability {}",this,isReachabilityRegistered());

        //refresh the global references from the new Activity
        SystemConfig.context = getApplicationContext();
        SystemConfig.packageManager = getPackageManager();
        SystemConfig.assetManager = getAssets();
        SystemConfig.packageName = getPackageName();

        //building up a MDTState Model from savedInstanceState Bundle
        Map<String,Object> mdtStateModelMap = new HashMap<>();
        // Each bundle entry is copied as-is into a plain map, and the map is copied again when
        // handed to MdtStateModule.
        for(String key: savedInstanceState.keySet())
        {
            mdtStateModelMap.put(key,savedInstanceState.get(key));
        }
        final MdtStateModule mdtStateModule = new MdtStateModule(new HashMap<>(mdtStateModelMap));

        //runnable with savedInstanceState bundle
        final Runnable restoreMDTRunnable = new Runnable() {
            // Runs on RestoreMDTThread, so restoreAppState overrides execute off the UI thread and
            // must not touch views; view work belongs in onPostRestoreInstanceState, which is
            // posted only after restoreMDT returns.
            public void run() {
                Logger.log(2,"restoreMDT is called");
                restoreMDT(savedInstanceState,mdtStateModule);

                //Calling onPostRestore Instance state on UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPostRestoreInstanceState();
                    }
                });
            }
        };

        //Running restore Runnable on thread (in background)
        Thread thread = new Thread(restoreMDTRunnable,"RestoreMDTThread");
        // onRestoreInstanceState returns without waiting, so onResume may run before the restore
        // has finished.
        thread.start();

        Logger.log(2,"onRestoreInstanceState TestSession");
    }

    private void restoreMDT(Bundle savedInstanceState,MdtStateModule mdtStateModule)
    {
        printThreads();
        Logger.log(2,"System initialized? {}",com.evsara.mdt.system.System.isSystemInitialized());

        //Restore MDT variables and initialize stuff
        restoreAppState(mdtStateModule);
        // Called only after restoreAppState returns, on the same background thread.
        NetworkMgr.getInstance().checkDaemons();

    }
    public void printThreads( )
    {
        Logger.log(3, "THREAD INFO:" );
        // getAllStackTraces takes a snapshot of all live threads; the keys are copied to an array
        // before logging.
        Set<Thread> threadSet = Thread.getAllStackTraces().keySet();
        Thread[] threadArray = threadSet.toArray( new Thread[threadSet.size()] );
        for( Thread t : threadArray )
        {
            Logger.log(2, "Thread with description:{} {}",t.getName(),t.toString());
        }
    }
}

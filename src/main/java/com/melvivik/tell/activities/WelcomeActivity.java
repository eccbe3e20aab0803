/*
 * Startup screen that, unless both the test manager and the shared MDTinitialized flag are set,
 * runs a background task to initialize managers and pick the storage location while a
 * non-cancellable spinner is shown. The task holds a lock on that flag while it works and reports
 * back on the UI thread through a weakly held callback. On success the activity runs
 * checkExternalStorage, which may show a dialog about a missing SD card or about one present but
 * not in use. On an out-of-space error it shows a dialog whose OK button ends the process. The
 * static carslInitResult carries the storage outcome from the worker thread to that check, and the
 * initializing flag survives recreation through saved state so that a new instance with no running
 * task can still finish the check.
 */
package com.melvivik.tell.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.components.asynctasks.ReturnValue;
import com.melvivik.tell.dialogs.OkDialogFragment;
import com.melvivik.tell.event.StorageLocationChangedEvent;
import com.melvivik.tell.fragments.WelcomeFragment;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;
import com.evsara.mdt.system.Error;
import com.evsara.mdt.system.System;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class WelcomeActivity extends AbstractActivity {

    /**
     * Saved-state key for the initializing flag; onRestoreInstanceState reads it back with a
     * default of false.
     */
    private static final String STATE_WAS_INITIALIZING = "WAS INITIALIZING";

    private static final String DIALOG_MISSING_SDCARD_TAG = "DIALOG_missing sdcard";
    private static final String DIALOG_OPEN_SETTINGS_TO_CHANGE_TAG = "DIALOG_open settings to change";
    public static final String STATE_SD_CARD = "was_SDCard";
    private static final String DIALOG_NOT_ENOUGH_SPACE = "DIALOG_not_enough_space";

    /**
     * Static, so once any instance in this process has run the storage check, later instances that
     * take onCreate's already-initialized branch skip it.
     */
    private static boolean externalStorageChecked = false;
    /**
     * Written on the worker thread by doInBackground and read on the UI thread in
     * checkExternalStorage after onPostExecute. Until a task stores a value it is 0, which equals
     * STORAGE_NOT_INITIALIZED.
     */
    private static int carslInitResult;

    /**
     * Non-null only while a task started by this instance is running. clear() and onDestroy set it
     * back to null, and onRestoreInstanceState reads null as meaning that no task is running.
     */
    private AsyncInitializeManagers asyncInitManagers;
    /**
     * True from the start of initialization until checkExternalStorage actually runs. It is saved
     * so a recreated instance knows the flow is unfinished.
     */
    private boolean initializing = false;
    /**
     * Captured in onCreate, then carried through saved state under STATE_SD_CARD.
     */
    private boolean wasSdcard = false;
    /**
     * Created only when onCreate starts initialization; otherwise null, which dismissProgress
     * allows for.
     */
    private KProgressHUD progressHUD;

    /**
     * The activity keeps this strong reference because the task holds the callback only through a
     * WeakReference. Without the field the anonymous callback could be garbage-collected and the
     * task would report nothing.
     */
    private AsyncInitializeManagersCallback asyncInitCallback = new AsyncInitializeManagersCallback() {
        @Override
        public void onInitializationCancelled() {
            clear();
        }

        @Override
        public void onInitializationFailed(Error error) {
            // Only the out-of-space error gets a dialog. Any other error only takes the HUD
            // down.
            if ( error.getCode() == com.evsara.mdt.system.Error.NotEnoughFreeSpaceOnDevice_ID() ) {

                Logger.log(Log.WARN, "Not enough space on the device");

                // commitAllowingStateLoss lets the dialog be added even if the result arrives
                // after state was saved. Its tag lets onOkButtonClick recognise it and exit the
                // process.
                getSupportFragmentManager().beginTransaction()
                    .add(OkDialogFragment.newInstance(
                        R.string.error,
                        getString(R.string.init_error_not_enough_free_space),
                        DIALOG_NOT_ENOUGH_SPACE,
                        null), DIALOG_NOT_ENOUGH_SPACE)
                    .commitAllowingStateLoss();
            }

            clear();
        }

        @Override
        public void onInitializationFinished() {
            // The storage check runs first and may show its dialog before the HUD comes down. The
            // extra dismissProgress inside clear() does nothing because the HUD is no longer
            // showing.
            checkExternalStorage();
            dismissProgress();
            clear();
        }

        // Takes the HUD down and drops the task reference, so onRestoreInstanceState can see that
        // no task is running.
        private void clear() {
            dismissProgress();
            WelcomeActivity.this.asyncInitManagers = null;
        }

    };

    @Override
    protected void  onStart() {
        super.onStart();
        Logger.log(Log.WARN, "WelcomeActivity called ");
        Logger.resetTestLoggingTokens();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the task below is started, and that task may switch the storage setting.
        wasSdcard = StorageMgr.isCARSLSDCard();

        // Initialization runs if either condition is unset. For example, an instance recreated
        // after initialization has finished takes the else branch and starts no task.
        if (!TELLTestMgr.isTestMgrInialized() || !TellApplication.MDTinitialized.get()){
            initializing = true;
            asyncInitManagers = new AsyncInitializeManagers(this, asyncInitCallback);
            asyncInitManagers.execute();
            // The HUD is created after execute(). This is still in time because the task's
            // callbacks are posted to the UI thread and cannot run until onCreate returns.
            progressHUD = KProgressHUD.create(this)
                    .setStyle( KProgressHUD.Style.SPIN_INDETERMINATE )
                    .setCancellable(false)
                    .show();
        }
        else {
            if (!externalStorageChecked) {
                checkExternalStorage();
            }
        }

        // if a caught exception was passed with the intent, resubmit it
        if (getIntent().hasExtra("last_exception")) {
            Serializable obj = getIntent().getSerializableExtra("last_exception");

            // Only a Throwable extra is re-reported; any other Serializable is ignored.
            if (obj instanceof Throwable) {
                Throwable e = (Throwable) obj;

                // Reporting failures are caught and logged so they cannot abort onCreate.
                try {
                    Crashlytics.logException(e);
                } catch( Exception ex ) {
                    Logger.log(Log.WARN, "unable to re-report caught exception: {}", e);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        initializing = savedInstanceState.getBoolean(STATE_WAS_INITIALIZING, false);
        // With no saved value, this falls back to the current storage setting.
        wasSdcard = savedInstanceState.getBoolean(STATE_SD_CARD, StorageMgr.isCARSLSDCard());

        // If initialization was in progress but no task is running anymore,
        // execute checkExternalStorage() which will continue the initialization flow
        if (initializing && asyncInitManagers == null) {
            // For example, a new instance whose onCreate found everything initialized has no task,
            // so a saved initializing=true is finished here by running the storage check.
            checkExternalStorage();
        } else {
            // do nothing - it just means that restore Instance got called,
            // we are actually waiting for result of asyncInitManagers
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_WAS_INITIALIZING, initializing);
        outState.putBoolean(STATE_SD_CARD, wasSdcard);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The callback is detached before cancelling so that onCancelled finds no callback and
        // does not touch this destroyed activity.
        if (asyncInitManagers != null) {
            asyncInitManagers.setCallback(null);
            asyncInitManagers.cancel(true);
            asyncInitManagers = null;
        }
    }

    /**
     * Guards against the HUD never having been created and against dismissing it twice.
     */
    protected void dismissProgress(){
        if(progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    @Override
    public Fragment instantiateViewFragment() {
        return WelcomeFragment.newInstance();
    }

    private void checkExternalStorage() {
        // When postSaveInstance is set, nothing changes: initializing stays true, so a restored
        // instance will run this check again.
        if(postSaveInstance) {
            return;
        }

        externalStorageChecked = true;
        // A missing-SD result from the task shows the missing-card dialog. Otherwise, if a card is
        // present but the setting points to internal storage, the user is offered the settings
        // hint. In the remaining cases no dialog appears.
        if (carslInitResult == AsyncInitializeManagers.STORAGE_FAIL_MISSING_SD) {
            OkDialogFragment.newInstance(-1, R.string.sdcard_missing_info, DIALOG_MISSING_SDCARD_TAG, null).
                show(getSupportFragmentManager(), DIALOG_MISSING_SDCARD_TAG);
        } else {
            StorageMgr storage = StorageMgr.get(this);
            // Without braces, only the show() call below depends on this condition.
            if (storage.isSDCardPresent() && !StorageMgr.isCARSLSDCard())
                OkDialogFragment.newInstance(-1, R.string.sdcard_open_settings, DIALOG_OPEN_SETTINGS_TO_CHANGE_TAG, null).
                        show(getSupportFragmentManager(), DIALOG_OPEN_SETTINGS_TO_CHANGE_TAG);
        }
        // Reached only when the check actually ran, so an early return above leaves the flow
        // marked unfinished.
        initializing = false;
    }

    @Override
    public void onOkButtonClick(String tag) {
        super.onOkButtonClick(tag);

        // Only the out-of-space dialog has an action here: the activity finishes and then kills
        // its own process. Other tags get only the base handling.
        switch (tag){
            case DIALOG_NOT_ENOUGH_SPACE: finish(); Process.killProcess(Process.myPid());
        }
    }

    @Override
    public String getFragmentTag() {
        return "WelcomeFragmentTag";
    }

    /**
     * Implemented by asyncInitCallback; its methods are called on the UI thread from onPostExecute
     * or onCancelled.
     */
    private interface AsyncInitializeManagersCallback {
        void onInitializationCancelled();
        void onInitializationFailed(Error error);
        void onInitializationFinished();
    }

    /**
     * Static nested class, so it holds no implicit reference to the activity. It reaches the
     * activity only through the passed context and the weak callback.
     */
    private static class AsyncInitializeManagers extends AsyncTask<Void, Void, ReturnValue<Void>> {

        /**
         * Storage outcome codes stored in carslInitResult. Negative values are failures, but
         * checkExternalStorage acts only on STORAGE_FAIL_MISSING_SD.
         */
        public static final int STORAGE_NOT_INITIALIZED = 0;
        public static final int STORAGE_OK_INTERNAL = 1;
        public static final int STORAGE_OK_SD = 2;
        public static final int STORAGE_FAIL_INIT_SD = -1;
        public static final int STORAGE_FAIL_MISSING_SD = -2;

        /**
         * Source-only IntDef that lets lint check the values returned by initializeCARSL.
         */
        @Retention(RetentionPolicy.SOURCE)
        @IntDef({STORAGE_NOT_INITIALIZED, STORAGE_OK_INTERNAL, STORAGE_OK_SD, STORAGE_FAIL_INIT_SD, STORAGE_FAIL_MISSING_SD})
        public @interface CarslResult {
        }

        private Context context;
        /**
         * Weak, so a running task does not keep the callback alive.
         */
        private WeakReference<AsyncInitializeManagersCallback> callback;

        public AsyncInitializeManagers(Context context, AsyncInitializeManagersCallback callback) {
            this.context = context;
            this.callback = new WeakReference<>(callback);
        }

        @Override
        protected ReturnValue<Void> doInBackground(Void... params) {
            ReturnValue<Void> returnVal = new ReturnValue<>();

            // Locking the shared flag object serialises concurrent initializers. The re-check
            // inside the lock stops a second task from initializing again after an earlier task
            // has set the flag while this one waited.
            synchronized (TellApplication.MDTinitialized) {

                // maybe someone else already initialized it while this was blocked
                // if so, don't do anything
                if (TELLTestMgr.isTestMgrInialized() && TellApplication.MDTinitialized.get()) {
                    // noop - already initialized
                } else {

                    TELLTestMgr.getInstance();

                    System system = System.getInstance();

                    // On out-of-space the task returns without storage work and without setting
                    // MDTinitialized, so a later start tries again. onPostExecute then reads the
                    // same init error and reports failure.
                    if (system.getInitError() == Error.NotEnoughFreeSpaceOnDevice) {
                        return returnVal;
                    }
                    carslInitResult = initializeCARSL(context);

                    // Set only after the storage work, while the lock is still held.
                    TellApplication.MDTinitialized.set(true);
                }
            }

            return returnVal;
        }

        @WorkerThread
        @CarslResult
        private int initializeCARSL(Context context) {
            Logger.log(Log.WARN, "***************** Resource Storage Operations - START *********************");
            int result = STORAGE_OK_INTERNAL;

            StorageMgr storage = StorageMgr.get(context);

            Logger.log(Log.DEBUG, "initial storage settings:{}", StorageMgr.getCARSLSettingsInfo());
            if (storage.isSDCardPresent()) {
                if (StorageMgr.isCARSLSDCard()) {
                    Logger.log(Log.DEBUG, "sd card present and the current setting points to sd card ... ");
                    Logger.log(Log.DEBUG, "... need to switch to sd card anyhow, as we booted with internal storage");
                    if (changeCARSL(context, "SD_CARD")) {
                        result = STORAGE_OK_SD;
                    } else {
                        result = STORAGE_FAIL_INIT_SD;
                        // The result of the fallback is not checked; the code stays FAIL_INIT_SD
                        // either way.
                        changeCARSL(context, "INTERNAL_STORAGE");
                    }
                }
                else {
                    Logger.log(Log.DEBUG, "sd card present and current setting points to internal storage ... no action");
                }
            }
            else {
                if (StorageMgr.isCARSLSDCard()) {
                    Logger.log(Log.DEBUG, "sd card not present and the current setting points sd card, forcing switch to internal storage");
                    result = STORAGE_FAIL_MISSING_SD;
                    // Whether this switch succeeds, the returned code stays FAIL_MISSING_SD.
                    changeCARSL(context, "INTERNAL_STORAGE");
                }
                else {
                    Logger.log(Log.DEBUG, "sd card not present and the current setting points to internal storage ... no action");
                }
            }

            Logger.log(Log.WARN, "***************** Resource Storage Operations - END *********************");

            return result;
        }

        private static boolean changeCARSL(@NonNull Context context, String storage) {
            StorageMgr sMgr = StorageMgr.get(context);
            boolean result = false;

            // OutOfMemoryError is caught as well, so a failing switch yields false instead of
            // ending the worker thread.
            try {
                result = sMgr.changeCARSL(storage);
            } catch (Exception | OutOfMemoryError e) {
                Logger.log(Log.WARN, "COULD NOT CHANGE CARSL", e);
            }
            if (!result) {
                return false;
            }

            Logger.log(Log.VERBOSE, "SDcard posting stick storage changed");
            // Posted only after a successful switch. Sticky, so subscribers that register later
            // still receive the latest location.
            EventBus.getDefault().postSticky(new StorageLocationChangedEvent(storage));

            return true;
        }

        @Override
        protected void onPostExecute(ReturnValue<Void> iReturnValue) {
            // A collected callback, or one cleared by onDestroy through setCallback(null), means
            // nothing is reported.
            if (callback.get() == null) {
                return;
            }

            // A null result is treated as a cancellation. Otherwise the outcome is read from the
            // System singleton's init error rather than from the return value.
            if (iReturnValue == null) {
                callback.get().onInitializationCancelled();
            } else {
                final Error initError = System.getInstance().getInitError();
                if (initError != null) {
                    Logger.log(Log.WARN, "Found init error");
                    callback.get().onInitializationFailed(initError);
                } else {
                    Logger.log(Log.DEBUG, "No init error... seems to be fine");
                    callback.get().onInitializationFinished();
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (callback.get() != null) {
                callback.get().onInitializationCancelled();
            }
        }

        /**
         * Wraps the argument in a new WeakReference; passing null makes every later get() return
         * null.
         */
        public void setCallback(AsyncInitializeManagersCallback callback) {
            this.callback = new WeakReference<>(callback);
        }
    }

}

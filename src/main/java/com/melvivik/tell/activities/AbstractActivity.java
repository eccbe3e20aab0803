/*
 * Base for activities that host one fragment in a shared layout. On first creation onCreate adds
 * the fragment from instantiateViewFragment under getFragmentTag, keeps the screen on, installs
 * crash handling, and relaunches the launcher activity when the application is not initialized.
 * Between onStart and onStop it listens on the EventBus for sticky storage events. When the SD
 * card in use is gone or ejected, it starts a single static StorageCheckAsyncTask that moves
 * storage to internal and posts a StorageLocationChangedEvent. The task reports to whichever
 * activity is its listener: each activity attaches itself in onStart and detaches in onStop or
 * onSaveInstanceState. A progress HUD shows while the task runs, and its show and dismiss are
 * deferred through flags once state is saved or the activity is finishing.
 */
package com.melvivik.tell.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.components.asynctasks.ReturnValue;
import com.melvivik.tell.dialogs.OkDialogFragment;
import com.melvivik.tell.event.StorageEvent;
import com.melvivik.tell.event.StorageLocationChangedEvent;
import com.melvivik.tell.fragments.AbstractFragment;
import com.melvivik.tell.keyboard.KeyboardCallbacks;
import com.melvivik.tell.keyboard.KeyboardControllerContainer;
import com.melvivik.tell.keyboard.PearsonKeyboardController;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.utils.TELLUncaughtExceptionHandler;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;
import com.evsara.mdt.test.TestMgr;
import com.evsara.mdt.ui.MDTAppCompatActivity;
import com.evsara.mdt.utils.MdtStateModule;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract base class for all other activities that use a single fragment.
 */
public abstract class AbstractActivity extends MDTAppCompatActivity implements KeyboardControllerContainer, OkDialogFragment.OkDialogListener {


    /**
     * Tag shared by the storage dialog and onOkButtonClick; the switch there matches this exact
     * string.
     */
    public static final String DIALOG_STORAGE_CHANGED_TAG = "DIALOG_storage changed";

    public static final String EXTRA_EXCEPTION = "last_exception";
    /**
     * Bundle key recording whether the HUD object was still held when state was saved.
     */
    public static final String STATE_PROGRESS_SHOWN = "state_was progress shown";
    /**
     * Static, so a storage switch outlives the activity that started it and is visible to the next
     * one. Non-null means a switch is in progress; onPostExecute clears it.
     */
    @SuppressLint("StaticFieldLeak")
    protected static StorageCheckAsyncTask storageCheckAsyncTask;
    /**
     * True from onSaveInstanceState or onStop until the next onStart or onRestoreInstanceState;
     * while it is true, HUD show and dismiss requests are only recorded, not performed.
     */
    protected boolean postSaveInstance = false;
    private PearsonKeyboardController keyboardController;
    private KProgressHUD progressHUD;
    /**
     * Pending HUD requests that could not be applied while postSaveInstance was true; onStart
     * applies them. Each request first cancels the opposite pending one, so a show followed by a
     * hide leaves neither set.
     */
    private boolean showProgress, hideProgress;
    /**
     * Registered in onStart and unregistered in onStop, on API 21 and above only.
     */
    private BroadcastReceiver powerSavingModeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(4, "got broadcast power saver change {}", intent.getAction());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                powerSavingModeRoutine();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        keyboardController = new PearsonKeyboardController();
        super.onCreate(savedInstanceState);
        DataBindingUtil.setContentView(this, R.layout.activity_base);
        // Initialised after the layout is set, with this activity as its host.
        keyboardController.init(this);

        Logger.log( 5, "onCreate Activity {}, isReachability {}", this, isReachabilityRegistered() );
        // Only on first creation; after a recreate the fragment manager restores the fragment
        // itself, and adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = instantiateViewFragment();
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();

            transaction.add(R.id.rlBaseContainer, fragment, getFragmentTag());
            transaction.commit();
        } else {
            Logger.log( 4, "non null saved instance state");
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Creates the test manager on a fresh start except in WelcomeActivity; restored activities
        // get it through restoreAppState instead.
        if( savedInstanceState == null && !(this instanceof WelcomeActivity) ){
            TELLTestMgr.getInstance();
        }

        Thread.setDefaultUncaughtExceptionHandler(new TELLUncaughtExceptionHandler(this));
        Fabric.with(this, new Crashlytics());

        // The initialized flag is in-memory and starts false, so a process started directly into
        // this activity is sent back to the launcher activity and this one finishes.
        if( !TellApplication.getInstance().isAppInitialized()){
            // restart from the launcher activity
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(intent);
            finish();
        }
    }


    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState( savedInstanceState );
        // A pending show from before the save is restored here only while the storage task still
        // runs and onStart has not already shown its HUD.
        showProgress = savedInstanceState.getBoolean( STATE_PROGRESS_SHOWN, false )
                && progressHUD == null && storageCheckAsyncTask != null;
        // Cleared so that requests restored here apply at once; onStart resets it too.
        postSaveInstance = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState( savedInstanceState );
        // Detaches from the storage task before state is saved and dismisses its HUD, or defers
        // the dismissal if onStop already ran.
        clearStorageCheckListener();
        postSaveInstance = true;
        // False if clearStorageCheckListener just dismissed the HUD; true only if the dismissal
        // was deferred and the HUD is still held.
        savedInstanceState.putBoolean( STATE_PROGRESS_SHOWN, progressHUD != null );
        // Copies three test manager values from its preserved state into the bundle under the same
        // keys; missing values fall back to null, null and 0.
        MdtStateModule module = new MdtStateModule();
        TestMgr.getInstance().preserveTestMgrState( module );
        savedInstanceState.putString( "TestMgr_CurrentTestId_Key", module.getString( "TestMgr_CurrentTestId_Key", null ) );
        savedInstanceState.putString( "TestMgr_CurrentAccessCode_Key", module.getString( "TestMgr_CurrentAccessCode_Key", null ) );
        savedInstanceState.putInt( "TestMgr_CurrentExecutionQueueIndex_Key", module.getInt( "TestMgr_CurrentExecutionQueueIndex_Key", 0 ) );
        Log.v( AbstractActivity.class.getSimpleName(), getClass().getSimpleName() + " onSaveInstanceState(1) " + savedInstanceState );
    }

    @CallSuper
    @Override
    protected void restoreAppState(MdtStateModule stateModule) {
        super.restoreAppState( stateModule );
        // Builds the test manager from the saved module only if no instance exists yet, so a live
        // manager is not replaced by restored state.
        if (!TELLTestMgr.isTestMgrInialized()) {
            Logger.log( 5, "TELLTestMgr not initialized yet" );
            TELLTestMgr.getInstance(stateModule);
        } else {
            Logger.log( 5, "TELLTestMgr already initialized" );
        }
    }

    /**
     * Provide a tag that is used to identify fragments of this type.
     *
     * @return fragment tag
     */
    @NonNull
    public abstract String getFragmentTag();

    /**
     * Instantiate view fragment associated with this activity.
     *
     * @return a new instance of fragment to be used as view
     */
    @NonNull
    public abstract Fragment instantiateViewFragment();

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log( 1, "onStart Activity {}", this );

        postSaveInstance = false;
        EventBus.getDefault().register( this );

        // Adopts a storage task that is still running: this activity becomes its listener and
        // shows the long-wait HUD, because the previous listener detached in its own onStop.
        final StorageCheckAsyncTask asyncTask = storageCheckAsyncTask;
        if (asyncTask != null) {
            asyncTask.setListener( this );
            showProgress( getString( R.string.msg_long_wait ), getString( R.string.msg_long_wait_details ) );
        }
        // Applies requests deferred while state was saved; null labels give a HUD without text. If
        // a task was adopted above, showProgress has already reset both flags, so these branches
        // do nothing.
        if (showProgress) {
            showProgress( null, null );
        }
        if (hideProgress) {
            dismissProgress();
        }


        // The check can finish this activity at once; the receiver then catches later changes to
        // the power-saving mode.
        if( Build.VERSION.SDK_INT >= 21 ) {
            powerSavingModeRoutine();
            IntentFilter powerSaverFilter = new IntentFilter( PowerManager.ACTION_POWER_SAVE_MODE_CHANGED );
            registerReceiver( powerSavingModeChangeReceiver, powerSaverFilter );
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void powerSavingModeRoutine() {

        PowerManager powerManager = (PowerManager) getSystemService( POWER_SERVICE );
        // In power-saving mode, the splash message screen starts with a test-specific text for
        // TestContainerActivity and a general text otherwise, and this activity finishes.
        if( powerManager.isPowerSaveMode() ){
            Logger.log( 5, "Device is in power saving mode, stopping execution" );
            if( this instanceof TestContainerActivity ){
                startActivity( SplashActivity.newMessageIntent( this,  getString( R.string.msg_power_saver_mode_test ), true ) );
            }else{
                startActivity( SplashActivity.newMessageIntent( this,  getString( R.string.msg_power_saver_mode ), true ) );
            }
            finish();
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister( this );
        // Set before clearStorageCheckListener, so its dismissProgress is only recorded as
        // hideProgress and the HUD stays up. onStart then keeps it if the task is still running,
        // or dismisses it otherwise.
        postSaveInstance = true;
        clearStorageCheckListener();
        if( Build.VERSION.SDK_INT >= 21 ) {
            unregisterReceiver( powerSavingModeChangeReceiver );
        }
        super.onStop();
    }

    /**
     * Detaches only if this activity is the task's current listener, so an activity that has
     * already adopted the task keeps it. The HUD is dismissed, or the dismissal deferred, whenever
     * a task exists.
     */
    private void clearStorageCheckListener() {
        final StorageCheckAsyncTask asyncTask = storageCheckAsyncTask;
        if (asyncTask != null) {
            if (asyncTask.getListener() == this) {
                asyncTask.setListener( null );
            }
            dismissProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled; the key only closes the keyboard
        keyboardController.onBackPressed();
    }

    @Override
    public void attachKeyboard(View dataSystemView) {
        keyboardController.attachToView( dataSystemView );
    }

    @Override
    public void hideKeyboard() {
        // Hiding the keyboard takes the same controller path as a back press.
        keyboardController.onBackPressed();
    }

    @Override
    public void addKeyboardListener(final KeyboardCallbacks keyboardCallbacks) {
        keyboardController.addListener( keyboardCallbacks );
    }

    @Override
    public void removeKeyboardListener(KeyboardCallbacks keyboardCallbacks) {
        keyboardController.removeListener( keyboardCallbacks );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events go first to the fragment in the base container; if it is an AbstractFragment
        // and returns true, the event is consumed, otherwise default handling runs.
        final Fragment fragment = getSupportFragmentManager().findFragmentById( R.id.rlBaseContainer );
        if (fragment instanceof AbstractFragment) {
            if (((AbstractFragment) fragment).onKeyDown( keyCode, event )) {
                return true;
            }
        }
        return super.onKeyDown( keyCode, event );
    }

    private void showProgress(String header, String details) {
        // While dialogs cannot be shown, the request is only recorded. Example: a hide deferred in
        // onStop followed by this call sets hideProgress to false and leaves the existing HUD in
        // place.
        if (postSaveInstance || isFinishing()) {
            if (hideProgress) {
                hideProgress = false;
            } else {
                showProgress = true;
            }
            return;
        }
        // A new non-cancellable spinner is created only when none is showing, so repeated calls do
        // not stack HUDs.
        if (progressHUD == null || !progressHUD.isShowing()) {
            progressHUD = KProgressHUD.create( AbstractActivity.this )
                    .setStyle( KProgressHUD.Style.SPIN_INDETERMINATE )
                    .setCancellable(false)
                    .setLabel( header )
                    .setDetailsLabel( details )
                    .show();
        }
        showProgress = false;
        hideProgress = false;
    }

    private void dismissProgress() {
        // Does nothing when no HUD is showing. When deferred, a pending show is cancelled;
        // otherwise a hide is recorded for onStart.
        if (progressHUD != null && progressHUD.isShowing()) {
            if (postSaveInstance || isFinishing()) {
                if (showProgress) {
                    showProgress = false;
                } else {
                    hideProgress = true;
                }
                return;
            }
            progressHUD.dismiss();
            progressHUD = null;
            hideProgress = false;
        }
    }

    @Subscribe(sticky = true)
    @CallSuper
    public void receiveStorageStateChangedEvent(final StorageEvent event) {
        // Removing the sticky event stops it from being delivered again to the next activity that
        // registers.
        EventBus.getDefault().removeStickyEvent( event );
        final StorageMgr storageMgr = StorageMgr.get( this );
        final String sDCardRootDirectory = StorageMgr.getSDCardRootDirectory();
        // True when no SD root is known or the SD root lies under the event's path. Example: SD
        // root "/storage/sd1/app" and event root "/storage/sd1" give true, so an eject of that
        // card starts the switch.
        boolean same = sDCardRootDirectory == null || sDCardRootDirectory.startsWith( event.rootPath );
        boolean exists = sDCardRootDirectory != null && new File( sDCardRootDirectory ).exists();


        Logger.log( 3, "SDcard Activity {} got event storage {} {} and actually is using {} still legal?{} same root?{} exists?{}",this, event.mounted?"mounted":"ejected", event.rootPath, sDCardRootDirectory, storageMgr.isOldExternalAccessible(), same, exists );

        // Starts a switch only when CARSL points to the SD card and either the old external
        // storage is no longer accessible or the card in use was ejected. A mount on the same root
        // changes nothing, and a running task blocks a second one.
        if (StorageMgr.isCARSLSDCard()
                && (!storageMgr.isOldExternalAccessible()
                || (same && !event.mounted)
        )) {
            if( storageCheckAsyncTask == null ) {
                Logger.log(2, "SDcard start change storage to Internal");
                storageCheckAsyncTask = new StorageCheckAsyncTask(this, this);
                storageCheckAsyncTask.execute();
            }
        }
    }

    /**
     * Signals if the current activity is doing any Test/Survey Questions visualization;
     * <br> if so, a storage change is reported to the fragment or to the user
     *
     * @return false if we are not doing any question TEST visualization
     */
    protected boolean isStorageChangeCritical() {
        // Default for non-question screens; subclasses that show questions return true.
        return false;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void receiveStorageChangeEvent(StorageLocationChangedEvent event) {
        EventBus.getDefault().removeStickyEvent( event );

        // Non-critical activities ignore the event. Critical ones let the hosted fragment handle
        // it first; if it does not, an error dialog asks the user to restart.
        if( isStorageChangeCritical() ){
            final Fragment keyboardConsumer = getSupportFragmentManager().findFragmentById( R.id.rlBaseContainer );
            boolean fragmentHandled = false;
            if (keyboardConsumer instanceof AbstractFragment) {
                fragmentHandled = ((AbstractFragment) keyboardConsumer).onStorageChange(event);
            }
            Logger.log( 2, "SDcard storage change is critical, handled by fragment?{}", fragmentHandled );
            if( !fragmentHandled ) {
                // ask the user to restart; the activity is finished on OK
                OkDialogFragment okDialogFragment = OkDialogFragment.newInstance(
                        R.string.error,
                        (this instanceof TestContainerActivity)?
                                R.string.sdcard_storage_changed_restart_test
                                :R.string.sdcard_storage_changed_restart,
                        DIALOG_STORAGE_CHANGED_TAG, null );
                okDialogFragment.show( getSupportFragmentManager(), DIALOG_STORAGE_CHANGED_TAG );
            }
        }
    }
    @CallSuper
    @Override
    public void onOkButtonClick(String tag) {
        // A null tag is mapped to the empty string, because switching on a null String throws a
        // NullPointerException.
        switch(tag!=null?tag:""){
            case DIALOG_STORAGE_CHANGED_TAG: {
                final Intent intent = new Intent( this, WelcomeActivity.class );
                // NEW_TASK together with CLEAR_TASK removes the existing activities, so
                // WelcomeActivity starts in a fresh task.
                intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                startActivity( intent );
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * onPreExecute runs on the main thread: it shows the HUD and posts a sticky
     * StorageLocationChangedEvent before the change. doInBackground moves CARSL to internal
     * storage, and onPostExecute clears the static field and dismisses the current listener's HUD.
     * The listener is null while no activity is started.
     */
    private static class StorageCheckAsyncTask extends AsyncTask<Void, Void, ReturnValue<Void>> {
        private final Context context;
        private AbstractActivity listener;

        public StorageCheckAsyncTask(@NonNull Context context, AbstractActivity listener) {
            this.context = context;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (listener != null) {
                listener.showProgress( listener.getString( R.string.msg_long_wait ), listener.getString( R.string.msg_long_wait_details ) );
            }
            Logger.log( 2,"SDcard posting sticky storage changed - before change" );
            EventBus.getDefault().postSticky( new StorageLocationChangedEvent( "INTERNAL_STORAGE" ) );
        }

        @Override
        protected ReturnValue<Void> doInBackground(Void... voids) {
            // Skipped when CARSL already points to internal storage; the returned value is an
            // empty ReturnValue either way.
            if (!StorageMgr.isCARSLInternalStorage()) {
                // Holds the shared flag's lock and keeps the flag false for the whole change. It
                // returns to true even when changeCARSL fails, because the IOException is caught
                // and sent to Crashlytics.
                synchronized (TellApplication.MDTinitialized) {
                    TellApplication.MDTinitialized.set( false );
                    Logger.log( 4, "SDcard not present and the current setting points sd card, forcing switch to internal storage" );
                    StorageMgr storageMgr = StorageMgr.get( context );
                    try {
                        storageMgr.changeCARSL( "INTERNAL_STORAGE" );
                    } catch( IOException e ){
                        Logger.log( 5, "COULD NOT CHANGE CARSL", e );
                        Crashlytics.log(  "changing CARLS to internal on SD eject" );
                        Crashlytics.logException( e );
                    }
                    TellApplication.MDTinitialized.set( true );
                    Logger.log( 1, "SDcard finish task change storage to internal" );
                }

            }

            return new ReturnValue<>();
        }

        @Override
        protected void onPostExecute(ReturnValue<Void> voidReturnValue) {
            // Clears the static field only if it still refers to this task.
            if( storageCheckAsyncTask == this ) {
                storageCheckAsyncTask = null;
            }
            // The listener at completion may be a different activity from the one that started the
            // task.
            if (listener != null) {
                listener.dismissProgress();
            }
        }

        public void setListener(AbstractActivity listener) {
            this.listener = listener;
        }

        public AbstractActivity getListener() {
            return listener;
        }
    }
}

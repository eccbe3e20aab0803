/*
 * Switches the storage location between the SD card and internal storage on a background thread
 * and reports an integer result code. A request for SD_CARD tries the switch, then checks that SD
 * free space exceeds a configured safety buffer. Any failure, or any other storage name, ends with
 * a switch to internal storage, unless the space check finds storage is already internal. The
 * listener hears onCARSLChanging before and onCARSLChanged after, and setCallbacks replays the
 * current state to a newly attached listener from the cached result.
 */
package com.melvivik.tell.components.asynctasks;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.evsara.mdt.config.AppConfig;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.StorageMgr;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CARSLChangeAsyncTask extends AsyncTask<Void, Void, Integer> {
    @IntDef({RESULT_OK_INTERNAL, RESULT_OK_SD, RESULT_FAIL_SD_STORAGE_SPACE, RESULT_FAIL_SD_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Result {}

    public static final int RESULT_OK_INTERNAL = 1;
    public static final int RESULT_OK_SD = 2;

    /**
     * Negative codes are failures; storage then ends up on internal storage, either by switching
     * back or because it was already there, except that RESULT_FAIL_SD_UNKNOWN is also returned
     * when switching to internal storage failed and the storage state is unknown.
     */
    public static final int RESULT_FAIL_SD_STORAGE_SPACE = -1;
    public static final int RESULT_FAIL_SD_UNKNOWN = -2;

    private CARSLChangeListener listener;

    @Nullable
    private final Context context;
    private final String storage;
    @Nullable
    private Integer result = null;

    public CARSLChangeAsyncTask(@NonNull Context context, @NonNull String storage, @Nullable CARSLChangeListener listener) {
        this.listener = listener;
        this.context = context;
        this.storage = storage;
        Logger.log(2, "SDcard create CARSL changing task");
    }

    public void setCallbacks(@Nullable CARSLChangeListener listener) {
        this.listener = listener;

        if (listener != null) {
            sendStatus(listener);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listener != null) {
            listener.onCARSLChanging(storage);
        }
    }

    @Nullable
    @Override
    protected Integer doInBackground(Void... params) {
        Logger.log(2, "SDcard *************** CARSL change START");
        final StorageMgr manager = StorageMgr.get(context);
        Integer ret = null;
        boolean changedToSD = false;

        // Only the exact string SD_CARD tries the SD switch. Any other value goes straight to the
        // internal branch and yields RESULT_OK_INTERNAL if that switch succeeds.
        if ("SD_CARD".equals(storage)) {
            try {
                // Success needs both the change call and a confirming state check. If either is
                // false, the code is RESULT_FAIL_SD_UNKNOWN and storage is switched back below.
                changedToSD = manager.changeCARSL("SD_CARD") && StorageMgr.isCARSLSDCard();
                if (changedToSD) {
                    ret = RESULT_OK_SD;
                } else {
                    // if can't remount
                    ret = RESULT_FAIL_SD_UNKNOWN;
                }
            } catch (OutOfMemoryError exc) {
                Logger.log(4, "SDcard CARSL change exception", exc);
                // An OutOfMemoryError during the switch is reported as a storage-space failure,
                // not an unknown one.
                ret = RESULT_FAIL_SD_STORAGE_SPACE;
            } catch (Throwable exc) {
                Logger.log(4, "SDcard CARSL change exception", exc);
                Crashlytics.logException(exc);
                // if other error
                ret = RESULT_FAIL_SD_UNKNOWN;
            }

            // for safety reason check sd-card space
            try {
                // If no card is present or the check throws, the code from the switch attempt
                // stands.
                if (manager.isSDCardPresent()) {
                    // free space must exceed the safety buffer
                    if ((StorageMgr.getSDFreeSpace() - AppConfig.getInstance().getSafetySpaceBufferOnDevice()) <= 0) {
                        changedToSD = false;
                        ret = RESULT_FAIL_SD_STORAGE_SPACE;
                        // changedToSD is reused as a skip flag here. It is set true only to avoid
                        // the internal switch, while ret still reports the space failure.
                        if (StorageMgr.isCARSLInternalStorage()) {
                            // already on internal storage, skip switching
                            changedToSD = true;
                        }
                    }
                }
            } catch (Exception exc) {
            }
        }

        if (!changedToSD) {
            // external storage is not used: make sure we are switched to INTERNAL
            try {
                // On success, an earlier failure code is kept, so a space failure still reads as
                // -1 after switching back. Only an IOException here replaces it with
                // RESULT_FAIL_SD_UNKNOWN.
                manager.changeCARSL("INTERNAL_STORAGE");
            } catch (IOException exc) {
                Logger.log(4, "SDcard CARSL change exception", exc);
                Crashlytics.logException(exc);
                ret = RESULT_FAIL_SD_UNKNOWN;
            }

            if (ret == null)
                ret = RESULT_OK_INTERNAL;
        }

        Logger.log(2, "SDcard *************** CARSL change END");
        return ret;
    }

    @Override
    protected void onPostExecute(@Nullable Integer integer) {
        result = integer;

        if (listener != null) {
            listener.onCARSLChanged(result);
        }
    }

    /**
     * A null result means onPostExecute has not run yet, so the listener is told the change is
     * still in progress.
     */
    public void sendStatus(@NonNull CARSLChangeListener listener) {
        if (result == null) {
            listener.onCARSLChanging(storage);
        } else {
            listener.onCARSLChanged(result);
        }
    }

    public interface CARSLChangeListener {
        void onCARSLChanging(String storage);
        void onCARSLChanged(@Result int result);
    }

}

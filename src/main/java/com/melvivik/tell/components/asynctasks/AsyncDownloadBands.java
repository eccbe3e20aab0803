/*
 * Downloads a list of grade bands one after another on a background thread through the shared
 * TELLBandResourceMgr, registering itself as that manager's progress receiver while it runs. Band
 * progress and each completed band are forwarded to a weakly held listener. Completed bands and
 * the latest progress are also kept, so a listener attached later through setListener gets them
 * replayed. The loop returns null on cancellation, or on a failed load that has no user error.
 * Otherwise it returns a ReturnValue holding any exception thrown. onPostExecute unregisters from
 * the manager and maps null, success, NoNetworkException and other exceptions to distinct listener
 * calls.
 */
package com.melvivik.tell.components.asynctasks;

import android.os.AsyncTask;

import com.melvivik.tell.exception.NoNetworkException;
import com.melvivik.tell.exception.TELLResponseException;
import com.melvivik.tell.test.TELLBandResourceMgr;
import com.melvivik.tell.test.TELLCacheSettingsListener;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.resources.gradebands.GradeBandVariants;
import com.evsara.mdt.system.Result;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Async task for downloading Grade Bands metadata
 */
public class AsyncDownloadBands extends AsyncTask<Void, Void, ReturnValue<Void>> implements TELLCacheSettingsListener {

    /**
     * Its order defines the band indices sent to the listener and looked up again during the
     * replay in setListener.
     */
    private final List<GradeBandVariants.Level> bands;
    /**
     * The listener is held weakly so this task does not keep it reachable. setListener swaps in a
     * new one.
     */
    private WeakReference<AsyncDownloadBandsListener> listenerRef;

    /**
     * State of the band in progress. The counters are reset to 0/0 at the start of each band and
     * updated by notifyProgress, so setListener can replay the latest state.
     */
    private GradeBandVariants.Level currentBand;
    private int currentBandPosition;
    private int currentProgress;
    private int currentTotal;

    /**
     * Bands in the order they finished, appended by notifySuccessBand.
     */
    private List<GradeBandVariants.Level> completedBands = new ArrayList<>();
    /**
     * Set only in onPostExecute, so getFinishResult returns null until the task completes without
     * being cancelled.
     */
    private ReturnValue<Void> finishResult;

    public AsyncDownloadBands(List<GradeBandVariants.Level> bands, AsyncDownloadBandsListener listener) {
        this.bands = bands;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected ReturnValue<Void> doInBackground(Void... params) {
        ReturnValue<Void> retval = new ReturnValue<>();
        try {
            // The same Result is passed to every loadBand call, so its user error can be inspected
            // after a failed load.
            final Result result = Result.getInstance();

            // connect ourselves for progress notifications
            TELLBandResourceMgr.getInstance().setCurrentDownloadSettingsController(this);
            Logger.log(3, "Downloading Grade Bands started ...");

            for (int i = 0; i < bands.size(); i++) {
                currentBand = bands.get(i);
                currentBandPosition = i;
                currentProgress = 0;
                currentTotal = 0;

                // Cancellation is checked before and after each load, so a cancel never starts
                // another band. Returning null signals cancellation to onPostExecute.
                if (isCancelled()) {
                    return null;
                }

                // work resource with result instance to be able to report fail of the test
                final boolean success = TELLBandResourceMgr.getInstance().loadBand(currentBand.getNumber(), result);

                if (isCancelled()) {
                    return null;
                }

                // A failure with a user error becomes an exception that is caught below and stored
                // in retval. A failure without one returns null, which onPostExecute reports as a
                // cancellation.
                if (!success) {
                    if (result.getUserError() != null) {
                        Logger.log(1, "User Error to report:{}", result.getUserError().getMsg());
                        if (isNoNetworkError(result)) {
                            throw new NoNetworkException();    // throw exception for no network error
                        } else {
                            // throw generic TELL response exception if different error
                            throw new TELLResponseException(result.getUserError());
                        }
                    }
                    return null;
                } else {
                    // notify about band downloaded
                    notifySuccessBand(currentBand, i);
                }
            }

            Logger.log(3, "Downloading Grade Bands completed with result " + result);
        } catch (Exception e) {
            retval.setException(e);
        }

        return retval;
    }

    /**
     * Compares the lower-cased user-error message with the phrase. A message "Error: No Network
     * Connection" therefore matches.
     */
    private boolean isNoNetworkError(Result result) {
        return result.getUserError() != null && result.getUserError().getMsg() != null
                && result.getUserError().getMsg().toLowerCase().contains("no network connection");
    }

    @Override
    protected void onPreExecute() {
        // The listener is told of the start on the UI thread before any band download begins.
        notifyStarted();
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(ReturnValue<Void> result) {
        // disconnect ourselves
        TELLBandResourceMgr.getInstance().setCurrentDownloadSettingsController(null);
        finishResult = result;

        // A null result comes from a cancel check or from a failed load without a user error.
        if (result == null) {
            notifyCancelled();
        } else if (result.isSuccessful()) {
            notifySuccessAll();
        } else {
            // Only NoNetworkException leads to onNoNetwork. Every other stored exception is passed
            // to onAsyncDownloadBandsFailed.
            if (result.getException() instanceof NoNetworkException) {
                notifyNoNetwork();
            } else {
                notifyFail(result.getException());
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute after a cancel. It only notifies the listener and leaves
        // finishResult unset.
        super.onCancelled();
        notifyCancelled();
    }

    @Override
    public void updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(int downloadedResourceCount,
                                                                                        int totalResourceCount) {
        notifyProgress(downloadedResourceCount, totalResourceCount);
    }

    public ReturnValue<Void> getFinishResult() {
        return finishResult;
    }

    public void setListener(AsyncDownloadBandsListener listener) {
        // The replay runs only while the task is RUNNING and the new listener is non-null.
        // Otherwise only the reference is swapped. Each replayed band gets its position from
        // indexOf, which returns the first equal element. Example: with bands A, B, C, where A and
        // B are done and C is at 3 of 10, the new listener receives (A, 0), then (B, 1), then
        // progress (C, 2, 3, 10).
        this.listenerRef = new WeakReference<>(listener);

        // While still running (e.g. after a screen orientation change), replay the partial results
        // for already downloaded bands and the current progress to the new listener.
        if (getStatus() == Status.RUNNING && listener != null) {
            for (GradeBandVariants.Level completedBand : completedBands) {
                int index = bands.indexOf(completedBand);
                if (index != -1) {
                    listener.onAsyncDownloadBandSuccess(completedBand, index);
                }
            }
            listener.onAsyncDownloadBandsUpdateProgress(currentBand, currentBandPosition, currentProgress, currentTotal);
        }
    }

    private void notifyStarted() {
        AsyncDownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsStarted();
        }
    }

    private void notifyCancelled() {
        AsyncDownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsCancelled();
        }
    }

    private void notifyProgress(int progress, int total) {
        // The counts are stored before forwarding, so a later setListener can replay them even if
        // no listener is attached now.
        currentProgress = progress;
        currentTotal = total;
        AsyncDownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsUpdateProgress(currentBand, currentBandPosition, progress, total);
        }
    }

    private void notifySuccessBand(GradeBandVariants.Level band, int index) {
        // The band is recorded even when the listener has been collected, so it can still be
        // replayed to a new one.
        completedBands.add(band);
        AsyncDownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandSuccess(band, index);
        }
    }

    private void notifySuccessAll() {
        AsyncDownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsSuccess();
        }
    }

    private void notifyFail(Exception exception) {
        AsyncDownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onAsyncDownloadBandsFailed(exception);
        }
    }

    private void notifyNoNetwork() {
        AsyncDownloadBandsListener listener = listenerRef.get();
        if (listener != null) {
            listener.onNoNetwork();
        }
    }

    @Override
    public void notifyOfDownloadEnd() {
        // required by TELLCacheSettingsListener; nothing to do here
    }

    public List<GradeBandVariants.Level> getBands() {
        return bands;
    }

    /**
     * Receives the band-download lifecycle. Band indices refer to positions in the list given to
     * the constructor.
     */
    public interface AsyncDownloadBandsListener {
        void onAsyncDownloadBandsStarted();
        void onAsyncDownloadBandsUpdateProgress(GradeBandVariants.Level band, int bandIndex, int currentProgress, int total);
        void onAsyncDownloadBandsCancelled();
        void onAsyncDownloadBandSuccess(GradeBandVariants.Level band, int bandIndex);
        void onAsyncDownloadBandsSuccess();
        void onAsyncDownloadBandsFailed(Exception exception);
        void onNoNetwork();
    }

}

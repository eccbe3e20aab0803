/*
 * Base fragment that runs a test download through a headless DownloadTestWorkerFragment and shows
 * it with a progress bar and text. onViewCreated finds or adds the worker by tag and registers
 * this fragment as its callback, which onDestroyView clears; the worker then drives the onDownload
 * callbacks. Results that arrive while paused are held back, an error in errorMessageToShow and a
 * finished test in startDownloadedTest, and onResume replays them. A finished test reaches the
 * subclass's onDownloadTestFinished only when no storage event is sticky; a storage change cancels
 * a running or pending download instead.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.asynctasks.AsyncDownloadTest;
import com.melvivik.tell.dialogs.OkDialogFragment;
import com.melvivik.tell.event.StorageEvent;
import com.melvivik.tell.event.StorageLocationChangedEvent;
import com.melvivik.tell.fragments.workers.DownloadTestWorkerFragment;
import com.melvivik.tell.utils.ErrorMessageFactory;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.filesystem.FileMgr;
import com.evsara.mdt.filesystem.FileStructure;
import com.evsara.mdt.logger.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Provides downloading functionality
 */
public abstract class AbstractDownloadFragment extends NoNetworkFragment implements AsyncDownloadTest.AsyncDownloadTestCallback, OkDialogFragment.OkDialogListener {
    private static final String TAG = AbstractDownloadFragment.class.getSimpleName();
    private static final String WORKER_FRAGMENT_TAG = "DownloadTestWorkerFragmentTag";
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";
    private static final String STATE_PROGRESS_TEXT = "STATE_PROGRESS_TEXT";
    private static final String STATE_DOWNLOAD_VISIBLE = "STATE_DOWNLOAD_VISIBLE";

    @BindView(R.id.llDownloadContainer)
    protected View llDownloadContainer;
    @BindView(R.id.tvDownloadProgress)
    protected TextView tvDownloadProgress;
    @BindView(R.id.pbDownloadProgress)
    protected ProgressBar pbDownloadProgress;

    /**
     * Looked up by WORKER_FRAGMENT_TAG, so a recreated view reuses the worker still held by the
     * fragment manager.
     */
    private DownloadTestWorkerFragment workerFragment;
    /**
     * True when a download finished but onDownloadTestFinished has not run yet, because the
     * fragment was paused or storage had changed; onResume retries it.
     */
    private boolean startDownloadedTest;
    /**
     * True between onPause and onResume; while set, results are stored instead of shown.
     */
    private boolean inBackground;
    /**
     * Blocks a second startDownload; every terminal callback (failed, cancelled, finished, no
     * network) clears it.
     */
    private boolean startedDownload;

    /**
     * Error held for onResume; null means nothing is pending.
     */
    private String errorMessageToShow;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getFragmentManager();
        workerFragment = (DownloadTestWorkerFragment) fm.findFragmentByTag(WORKER_FRAGMENT_TAG);
        if (workerFragment == null) {
            workerFragment = new DownloadTestWorkerFragment();
            fm.beginTransaction().add(workerFragment, WORKER_FRAGMENT_TAG).commit();
        }
        // Resumes the busy state for a download that was already running when the view was
        // recreated.
        startedDownload = workerFragment.isDownloading();
        if (startedDownload) {
            onDownloadStarted();
        }
        workerFragment.setCallback(this);
        tvDownloadProgress.setTypeface(FontCache.getInstance().get("TextbookItalic"));
        // On restore, the container and text come back from saved state, and checkIfTestFinished
        // handles a completion recorded as a sticky TestDownloadFinishedEvent.
        if (savedInstanceState != null) {
            setDownloadContainerVisible(savedInstanceState.getBoolean(STATE_DOWNLOAD_VISIBLE));
            tvDownloadProgress.setText(savedInstanceState.getString(STATE_PROGRESS_TEXT));
            restoreNoNetworkErrorVisibility(savedInstanceState);
            checkIfTestFinished();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
        if (startDownloadedTest) {
            // downloadFinishSuccess returns true once it calls onDownloadTestFinished, which
            // clears the flag. It returns false while a storage event is still sticky, which keeps
            // the flag set for the next resume.
            startDownloadedTest = !downloadFinishSuccess(workerFragment.getTestId());
        }
        // Shows an error held back by onDownloadFailed or onNoNetwork, then clears it so it
        // appears only once.
        if (errorMessageToShow != null) {
            showErrorDialog(errorMessageToShow);
            errorMessageToShow = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Visibility and text are saved because only the worker callbacks set them.
        outState.putBoolean(STATE_DOWNLOAD_VISIBLE, llDownloadContainer.getVisibility() == View.VISIBLE);
        outState.putString(STATE_PROGRESS_TEXT, tvDownloadProgress.getText().toString());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the callback so the worker does not reach a destroyed view.
        workerFragment.setCallback(null);
        dismissProgress();
    }

    @Override
    public void onDownloadStarted() {
        startDownloadedTest = false;
        showProgress(null, null);
        setToolbarButtonsEnabled(false);
    }

    @Override
    public void onDownloadProgressUpdate(int bytesDownloaded, int testSize) {
        // Max is set before progress so the value is not clamped to an older max. For example, 512
        // of 2048 bytes gives a quarter-full bar.
        pbDownloadProgress.setMax(testSize);
        pbDownloadProgress.setProgress(bytesDownloaded);
        tvDownloadProgress.setText(getString(R.string.downloading_progress, bytesDownloaded, testSize));
        if (llDownloadContainer.getVisibility() != View.VISIBLE) {
            setDownloadContainerVisible(true);
        }
        setNoNetworkMsgVisible(false);
    }

    @Override
    public void onDownloadFailed(Exception e) {
        Log.e(TAG, "Download test failed", e);
        dismissProgress();
        startedDownload = false;
        setDownloadContainerVisible(false);
        setToolbarButtonsEnabled(true);
        String errorMessage = ErrorMessageFactory.create(e, getContext());
        if (!inBackground) {
            showErrorDialog(errorMessage);
        } else {
            errorMessageToShow = errorMessage;
        }
    }

    @Override
    public void onDownloadCancelled() {
        dismissProgress();
        startedDownload = false;
        setToolbarButtonsEnabled(true);
        setDownloadContainerVisible(false);
    }

    @Override
    public void onDownloadFinished(String testId) {
        dismissProgress();
        startedDownload = false;
        setToolbarButtonsEnabled(true);
        setDownloadContainerVisible(false);
        // While paused the test is not started; startDownloadedTest makes onResume start it.
        if (!inBackground) {
            downloadFinishSuccess(testId);
        } else {
            startDownloadedTest = true;
        }
    }

    @Override
    public void onNoNetwork() {
        dismissProgress();
        startedDownload = false;
        setToolbarButtonsEnabled(true);
        setDownloadContainerVisible(false);
        String errorMessage = getString(R.string.no_network_message);
        if (!inBackground) {
            showErrorDialog(errorMessage);
        } else {
            errorMessageToShow = errorMessage;
        }
    }

    protected void startDownload(String testId, String accessCode) {
        // Ignores a request while a download runs; the flag is cleared only by the terminal
        // callbacks.
        if (startedDownload) return;

        Logger.log(3, "free space on device before test download {} ",
                FileMgr.getSpaceInMBytes(FileMgr.getFreeSpaceOnDevice()) + "");

        // The space check comes before the flag is set, so a refusal leaves startDownload callable
        // again.
        if (!FileStructure.isEnoughSpaceForTestExecution()) {
            showErrorDialog(com.evsara.mdt.system.Error.NotEnoughFreeSpaceOnDevice.getMsg());
            return;
        }

        startedDownload = true;
        workerFragment.startDownload(testId, accessCode);
    }

    protected void showErrorDialog(String msg) {
        // Passing getId() makes the dialog's onAttach find this fragment by id as its
        // OkDialogListener, so OK lands in onOkButtonClick here.
        OkDialogFragment dialog = OkDialogFragment.newInstance(R.string.error, msg, ERROR_DIALOG_TAG, getId());
        dialog.show(getFragmentManager(), ERROR_DIALOG_TAG);
    }

    @Override
    protected boolean isDownloading() {
        return workerFragment.isDownloading();
    }

    protected void setDownloadContainerVisible(boolean visible) {
        // INVISIBLE keeps the container's layout space, so surrounding views do not move when it
        // toggles.
        llDownloadContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Download containers hides if no-network message shows. Show that download is in
     * progress if there are downloading files
     */
    @Override
    protected void setNoNetworkMsgVisible(boolean visible) {
        super.setNoNetworkMsgVisible(visible);
        if (visible) {
            // Once the message is hidden, the container returns only for a running worker with a
            // nonzero download count. The null check covers calls made before onViewCreated
            // assigns the worker.
            setDownloadContainerVisible(false);
        } else if (workerFragment != null && workerFragment.isDownloading() &&
                workerFragment.getDownloadCount() != 0) {
            setDownloadContainerVisible(true);
        }
    }

    private void checkIfTestFinished() {
        AsyncDownloadTest.TestDownloadFinishedEvent finishedEvent =
                EventBus.getDefault().removeStickyEvent(AsyncDownloadTest.TestDownloadFinishedEvent.class);
        if (finishedEvent != null) {
            Logger.log(2, "Previous download finished for " + workerFragment.getTestId());
            if (finishedEvent.getTestId().equals(workerFragment.getTestId())) {
                if (finishedEvent.isSuccessful()) {
                    downloadFinishSuccess(finishedEvent.getTestId());
                } else {
                    onDownloadFailed(finishedEvent.getException());
                }
            }
        }
    }

    private boolean downloadFinishSuccess(String testID) {
        Logger.log(2, "finished downloading test: {}", testID);

        // getStickyEvent only reads, so these events keep blocking until they are removed; each
        // resume returns false while one remains.
        if ((EventBus.getDefault().getStickyEvent(StorageLocationChangedEvent.class) != null) ||
                (EventBus.getDefault().getStickyEvent(StorageEvent.class) != null)) {
            Logger.log(3, "storage changed, aborting download test finished");
            startDownloadedTest = true;
            return false;
        }

        onDownloadTestFinished(testID);
        return true;
    }

    public abstract void onDownloadTestFinished(String testID);

    @Override
    public void onOkButtonClick(String tag) {
        // do nothing
    }

    @Override
    public boolean onStorageChange(StorageLocationChangedEvent event) {
        // Aborts when a download is running or a finished one waits to start; returns false after
        // aborting and true when there was nothing to abort.
        if (startedDownload || startDownloadedTest) {
            startDownloadedTest = false;
            Logger.log(3, "storage change, abort start downloaded test");

            if (workerFragment != null) {
                workerFragment.cancelDownload();
                // Calls onDownloadCancelled directly so the flags, progress and toolbar are reset
                // right away.
                onDownloadCancelled();
            }
            return false;
        }

        return true;
    }
}

package com.melvivik.tell.fragments.workers;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvivik.tell.components.asynctasks.AsyncDownloadTest;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.system.Result;

import java.lang.ref.WeakReference;

/**
 * Retained fragment to hold the AsyncDownloadTest object for managing downloads while
 * the hosting activity itself is recreated.
 */
public class DownloadTestWorkerFragment extends Fragment {
    private static final String STATE_TEST_ID = "STATE_TestId";
    private static final String STATE_ACCESS_CODE = "access_code";
    private AsyncDownloadTest asyncDownloadTest;
    private String testId;
    private String accessCode;

    /**
     * An empty weak reference lets get() return null before any callback is set. The weak hold
     * keeps this retained fragment from pinning a callback, such as an activity, that has been
     * recreated.
     */
    private WeakReference<AsyncDownloadTest.AsyncDownloadTestCallback> callbackRef = new WeakReference<>(null);

    public DownloadTestWorkerFragment() {
    }

    /**
     * Sets the download callback. Background downloads will progress even without
     * a valid callback.
     * @param callback callback for download progress updates
     */
    public void setCallback(AsyncDownloadTest.AsyncDownloadTestCallback callback) {
        // Also forwarded to any current task so a running download reports to the new callback.
        this.callbackRef = new WeakReference<AsyncDownloadTest.AsyncDownloadTestCallback>(callback);
        if (asyncDownloadTest != null) {
            asyncDownloadTest.setCallback(callback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(1, "DownloadWorkerFragment onCreate bundle:{}", savedInstanceState);

        if (savedInstanceState != null) {
            testId = savedInstanceState.getString(STATE_TEST_ID);
            accessCode = savedInstanceState.getString(STATE_ACCESS_CODE);

            if (testId != null) {
                asyncDownloadTest = TELLTestMgr.getInstance().getExistingDownloadWorker(testId);
                // This only returns a callback if setCallback ran before onCreate; otherwise the
                // restored task is found but nobody is notified.
                AsyncDownloadTest.AsyncDownloadTestCallback callback = callbackRef.get();
                if (callback != null) {
                    if (asyncDownloadTest != null) {
                        switch (asyncDownloadTest.getStatus()) {
                        case FINISHED:
                            // call finished
                            callback.onDownloadFinished(testId);
                            break;
                        // An AsyncTask may be executed only once, and only from PENDING, so this
                        // is the one state where execute() is allowed.
                        case PENDING:
                            // start the pending download
                            asyncDownloadTest.execute();
                            break;
                        case RUNNING:
                            // notify that the download is running
                            callback.onDownloadStarted();
                            break;
                        default:
                            // do nothing
                            break;
                        }
                    } else {
                        // no worker left for this test
                        callback.onDownloadCancelled();
                    }
                }
            }
        }

        // Keeps this instance and its fields across configuration changes. onCreate then does not
        // run again, so the bundle path above only applies when the fragment is built anew from
        // saved state.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log(1, "DownloadWorkerFragment onCreateView bundle:{}", savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(STATE_TEST_ID, testId);
        outState.putString(STATE_ACCESS_CODE, accessCode);
        Logger.log(1, "DownloadWorkerFragment saveState");
    }

    /**
     * Starts the download
     * @param testId id to download
     * @param accessCode access code
     */
    public void startDownload(String testId, String accessCode) {
        AsyncDownloadTest.AsyncDownloadTestCallback callback = callbackRef.get();
        // Callers must call setCallback first; the weak reference may also have been cleared.
        if (callback == null) throw new IllegalStateException("Missing callback for worker fragment");

        this.testId = testId;
        this.accessCode = accessCode;

        asyncDownloadTest = TELLTestMgr.getInstance().getExistingDownloadWorker(testId);
        // Only a RUNNING worker is reused. A PENDING or FINISHED one is replaced, because a
        // finished AsyncTask cannot be executed again.
        if (asyncDownloadTest == null || asyncDownloadTest.getStatus() != AsyncTask.Status.RUNNING) {
        	asyncDownloadTest = new AsyncDownloadTest(testId, accessCode, TELLTestMgr.getInstance(), Result.getInstance(), callback);
        	asyncDownloadTest.execute();
        } else {
        	// already running, just send the started message and rebind to the new callback
            callback.onDownloadStarted();
            asyncDownloadTest.setCallback(callback);
        }
    }

    /**
     * On device rotation or activity recreation, the download must be restarted. Note that a new
     * callback must be set (ie, through {@link #setCallback(AsyncDownloadTest.AsyncDownloadTestCallback)} before
     * calling restoreDownload
     */
    public void restoreDownload() {
        // Uses the fields from the last startDownload or the restored bundle; before either, both
        // are null.
        startDownload(testId, accessCode);
    }

    /**
     * Cancels any in-progress download
     */
    public void cancelDownload() {
        if (asyncDownloadTest != null) {
        	asyncDownloadTest.cancel(true);

            // not entirely kosher, as the download may cancel at any point
            // we are using the recommended AsyncTask.cancel(true) method, that will interrupt
            // the thread running the background download, and then set the downloadTest to null
            asyncDownloadTest.setCallback(null);
            // From here isDownloading() is false and getDownloadCount() returns 0.
            asyncDownloadTest = null;
        }
    }

    /**
     * Returns true if currently downloading
     * @return true if currently downloading
     */
    public boolean isDownloading() {
        // PENDING and FINISHED both count as not downloading.
        return asyncDownloadTest != null && asyncDownloadTest.getStatus() == AsyncTask.Status.RUNNING;
    }

     /**
     * Returns the download count, or 0 if there is no download worker
     * @return the download count, or 0 if there is no download worker
     */
    public int getDownloadCount() {
        return asyncDownloadTest == null ? 0 : asyncDownloadTest.getDownloadCount();
    }

    /**
     * Returns the test id of the last requested download, or null if none
     * @return the test id
     */
    public String getTestId() {
        return testId;
    }
}

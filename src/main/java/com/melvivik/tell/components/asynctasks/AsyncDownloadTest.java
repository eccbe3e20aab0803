/*
 * Initializes a test through TELLTestMgr on a background thread and then starts its session. It
 * acts as the manager's resource download delegate, so each downloaded-resource count is published
 * to the UI thread. onPreExecute registers the task with the manager under its test id. Any
 * failure inside doInBackground is caught and stored in the returned ReturnValue; a failed
 * initTest is first turned into NoNetworkException or TestInitializationException. Finished
 * listeners are held strongly and hear about both completion and cancellation. The UI callback is
 * held weakly and can be replaced through setCallback.
 */
package com.melvivik.tell.components.asynctasks;

import android.os.AsyncTask;
import android.util.Log;

import com.melvivik.tell.exception.NoNetworkException;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.representation.TELLTestDefinitionValidator;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.system.Result;
import com.evsara.mdt.test.ExecutionQueueResourceDownloadDelegate;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Async task for downloading Test metadata (resource definition and its data).
 * After finishing, it notifies the listeners and, when no callback is attached, posts a sticky
 * event about the finished download.
 */
public class AsyncDownloadTest extends AsyncTask<Void, Integer, ReturnValue<Void>> implements ExecutionQueueResourceDownloadDelegate {

    private static final String TAG = AsyncDownloadTest.class.getName();

    /**
     * When this reference is empty at the end, onPostExecute falls back to the EventBus instead of
     * a callback.
     */
    private WeakReference<AsyncDownloadTestCallback> callback;
    /**
     * Listeners are held strongly until removeFinishedListener is called.
     */
    private final ArrayList<AsyncDownloadTestFinishedListener> finishedListeners = new ArrayList<>();

    private final String testId;
    private final String testCode;
    private final TELLTestMgr testMgr;
    private final Result result;

    /**
     * Volatile so that getDownloadCount sees the latest count written by the progress callback
     * from another thread.
     */
    private volatile int downloadCount;

    public AsyncDownloadTest(String testId, String testCode, TELLTestMgr testMgr, Result result, AsyncDownloadTestCallback
            callback) {
        this.testId = testId;
        this.testCode = testCode;
        // Only the digits of the code and id go to the logging tokens; for example, "AB-12-3"
        // becomes "123".
        Logger.setTestLoggingTokens_testId_pin(getDigits(testCode), getDigits(testId), "");
        this.testMgr = testMgr;
        this.result = result;
        this.callback = new WeakReference<>(callback);
    }

    @Override
    protected ReturnValue<Void> doInBackground(Void... args) {
        ReturnValue<Void> retval = new ReturnValue<>();

        try {
            // init test - get data
            boolean success = testMgr.initTest(testId, testCode, this, result);
            if (!success) {
                if (isNoNetworkError(result)) {
                    throw new NoNetworkException();
                } else {
                    // The Result is attached so a handler can later read the user error through
                    // getErrorMsg.
                    throw new TestInitializationException(result, result.toString());
                }
            }

            Log.v(TAG, "Test Initialized");
            // The session is started only after a successful init.
            testMgr.initTestSession();
        } catch (IOException e) {
            Log.e(TAG, "Test Init failed due to IOException", e);
            retval.setException(e);
        } catch (InterruptedException e) {
            Log.e(TAG, "Test download interrupted", e);
            retval.setException(e);
        } catch (TELLTestDefinitionValidator.TELLTestValidationException e) {
            Log.e(TAG, "Test representation validation error", e);
            retval.setException(e);
        } catch (Exception e) {
            retval.setException(e);
        }

        return retval;
    }

    private boolean isNoNetworkError(Result result) {
        return result.getUserError() != null && result.getUserError().getMsg() != null
                && result.getUserError().getMsg().toLowerCase().contains("no network connection");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Registers the task with the manager under its test id before background work starts.
        testMgr.addDownloadWorker(testId, this);

        if (callback.get() != null) {
            callback.get().onDownloadStarted();
        }
    }

    @Override
    protected void onPostExecute(ReturnValue<Void> result) {
        // Finished listeners are notified before the callback or the event, whatever the outcome.
        notifyDownloadFinished();

        // With no callback, a null result posts nothing. Any other result posts a sticky event,
        // which stays on the bus for subscribers that register later. The event carries the
        // exception only on failure.
        if (callback.get() == null) {
            if (result != null) {
                Logger.log(2, "Posting sticky note about finished download " + testId);
                TestDownloadFinishedEvent downloadFinishedEvent = new TestDownloadFinishedEvent(testId);
                if (!result.isSuccessful()) {
                    downloadFinishedEvent.setException(result.getException());
                }
                EventBus.getDefault().postSticky(downloadFinishedEvent);
            }
            return;
        }
        if (result == null) {
            callback.get().onDownloadCancelled();
        } else if (result.isSuccessful()) {
            callback.get().onDownloadFinished(testId);
        } else {
            // NoNetworkException goes to onNoNetwork. Validation errors and all other exceptions
            // both go to onDownloadFailed.
            if (result.getException() instanceof NoNetworkException) {
                callback.get().onNoNetwork();
            } else if (result.getException() instanceof TELLTestDefinitionValidator.TELLTestValidationException) {
                callback.get().onDownloadFailed(result.getException());
            } else {
                callback.get().onDownloadFailed(result.getException());
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback.get() != null) {
            // values[0] is the downloaded count and values[1] the total, in the order passed to
            // publishProgress.
            callback.get().onDownloadProgressUpdate(values[0], values[1]);
        }
    }

    @Override
    protected void onCancelled(){
        // Cancellation counts as finished for the listeners, but this path never posts a sticky
        // event.
        notifyDownloadFinished();

        if (callback.get() != null) {
            callback.get().onDownloadCancelled();
        }
    }

    @Override
    public void updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(int downloadedResourceCount, int totalResourceCount) {
        downloadCount = downloadedResourceCount;
        // publishProgress hands the pair to onProgressUpdate on the UI thread.
        publishProgress(downloadedResourceCount, totalResourceCount);
    }

    @Override
    public void notifyOfDownloadEnd() {
        // required by ExecutionQueueResourceDownloadDelegate; nothing to do here
    }

    private void notifyDownloadFinished() {
        // Iterating a copy lets a listener remove itself from finishedListeners inside its
        // callback.
        for (AsyncDownloadTestFinishedListener listener : new ArrayList<>(finishedListeners)) {
            listener.onDownloadFinished(this);
        }
    }

    public interface AsyncDownloadTestFinishedListener {
        void onDownloadFinished(AsyncDownloadTest asyncDownloadTest);
    }

    public interface AsyncDownloadTestCallback {
        void onDownloadStarted();
        void onDownloadProgressUpdate(int resourceDownloadCount, int totalResourceCount);
        void onDownloadCancelled();
        void onDownloadFinished(String testId);
        void onDownloadFailed(Exception exception);
        void onNoNetwork();
    }

    public void addFinishedListener(AsyncDownloadTestFinishedListener listener) {
        finishedListeners.add(listener);
    }

    public void removeFinishedListener(AsyncDownloadTestFinishedListener listener) {
        finishedListeners.remove(listener);
    }

    /**
     * A non-static inner class, so each instance keeps a reference to the task that created it.
     */
    public class TestInitializationException extends Exception {

        private final Result result;

        public TestInitializationException(Result result, String detailMessage) {
            super(detailMessage);
            this.result = result;
        }

        public Result getResult() {
            return result;
        }

        /**
         * Returns null when there is no Result or the Result has no user error.
         */
        public String getErrorMsg() {
            if (result != null && result.getUserError() != null) {
                return result.getUserError().getMsg();
            }
            return null;
        }
    }

    public void setCallback(AsyncDownloadTestCallback callback) {
        // Lets a new UI object attach to a running download and receive its later progress and
        // outcome.
        this.callback = new WeakReference<>(callback);
    }

    public String getTestId() {
        return testId;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    private String getDigits(CharSequence input) {
        // Keeps only the characters Character.isDigit accepts, which includes non-ASCII digits.
        // For example, "T-42b7" becomes "427", and an input without digits yields an empty string.
        StringBuilder output = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (Character.isDigit(c)) {
                output.append(c);
            }
        }
        return output.toString();
    }

    /**
     * The sticky event posted when the download ends with no callback attached. It carries the
     * test id and any failure.
     */
    public static class TestDownloadFinishedEvent {

        private final String testId;
        private Exception exception;

        public TestDownloadFinishedEvent(String testId) {
            this.testId = testId;
        }

        public String getTestId() {
            return testId;
        }

        public void setException(Exception e) {
            exception = e;
        }

        public Exception getException() {
            return exception;
        }

        /**
         * Indicates that the test was downloaded successfully
         */
        public boolean isSuccessful() {
            return exception == null;
        }
    }
}

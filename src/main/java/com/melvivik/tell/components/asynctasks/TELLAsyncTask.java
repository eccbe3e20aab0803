/*
 * Base for background tasks that produce one value or an exception wrapped in a ReturnValue and
 * report it to a weakly held listener. Subclasses implement only executeBackgroundOperation.
 * doInBackground turns cancellation into a null result and catches exceptions, and the callbacks
 * map null, success and failure onto the listener's methods. The last result is cached so
 * resendStatus and resendResult can replay it to a listener attached later.
 */
package com.melvivik.tell.components.asynctasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class TELLAsyncTask<T> extends AsyncTask<Void, Void, ReturnValue<T>> {

	private WeakReference<TELLAsyncTaskListener<T>> listenerRef;

	/**
	 * Set in onPostExecute and still null for a cancelled task, which resendResult then reports as
	 * a cancellation.
	 */
	private ReturnValue<T> finishResult;

	public TELLAsyncTask(@Nullable TELLAsyncTaskListener<T> listener) {
		super();
		listenerRef = new WeakReference<TELLAsyncTaskListener<T>>(listener);
	}

	@Nullable
	protected abstract T executeBackgroundOperation();

	public AsyncTask<Void, Void, ReturnValue<T>> executeParallel() {
		// Uses the shared thread pool instead of the default serial executor, so this task can run
		// alongside others.
		return executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected final ReturnValue<T> doInBackground(Void... params) {
		ReturnValue<T> retVal = new ReturnValue<T>();
		try {
			T res = executeBackgroundOperation();
			// Checked only after the operation returns: the result of a cancelled run is dropped
			// and null is returned instead.
			if (isCancelled()) {
				return null;
			}

			retVal.setResult(res);
		} catch (Exception exc) {
			// Only Exceptions are captured; Errors propagate out of doInBackground.
			retVal.setException(exc);
		}
		return retVal;
	}

	@Override
	protected void onPreExecute() {
		notifyStarted();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(ReturnValue<T> result) {
		finishResult = result;
		sendResult(result);
	}

	private void sendResult(@Nullable ReturnValue<T> result) {
		if (result == null) {
			notifyCancelled();
		} else if (result.isSuccessful()) {
			notifySuccess(result.getResult());
		} else {
			notifyFail(result.getException());
		}
	}

	public void resendStatus() {
		// PENDING has no case, so a task not yet executed sends nothing.
		switch (getStatus()) {
			case RUNNING:
				notifyStarted();
				break;
			case FINISHED:
				resendResult();
				break;
		}
	}

	public void resendResult() {
		if (getStatus() == AsyncTask.Status.FINISHED) {
			sendResult(finishResult);
		}
	}

	@Override
	protected void onCancelled() {
		notifyCancelled();
	}

	public void setListener(@Nullable TELLAsyncTaskListener<T> listener) {
		listenerRef = new WeakReference<TELLAsyncTask.TELLAsyncTaskListener<T>>(listener);
	}

	private void notifyStarted() {
		TELLAsyncTaskListener<T> listener = listenerRef.get();
		if (listener != null) {
			listener.onAsyncTaskStarted();
		}
	}

	private void notifyCancelled() {
		TELLAsyncTaskListener<T> listener = listenerRef.get();
		if (listener != null) {
			listener.onAsyncTaskCanceled();
		}
	}

	private void notifySuccess(@Nullable T res) {
		TELLAsyncTaskListener<T> listener = listenerRef.get();
		if (listener != null) {
			listener.onAsyncTaskSuccess(res);
		}
	}

	private void notifyFail(@NonNull Exception exc) {
		TELLAsyncTaskListener<T> listener = listenerRef.get();
		if (listener != null) {
			listener.onAsyncTaskFailed(exc);
		}
	}

	public interface TELLAsyncTaskListener<T> {

		void onAsyncTaskStarted();
		
		void onAsyncTaskSuccess(@Nullable T res);
		
		void onAsyncTaskCanceled();
		
		void onAsyncTaskFailed(@NonNull Exception exc);

	}

}

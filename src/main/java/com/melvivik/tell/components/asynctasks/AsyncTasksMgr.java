/*
 * Lazily created singleton that keeps references to the download, storage-resize and prepare-test
 * tasks so a later screen can look up a task already started. Setters accept null to drop a
 * reference; only instance creation is synchronized.
 */
package com.melvivik.tell.components.asynctasks;

import android.support.annotation.Nullable;

/**
 * Holds long-running async tasks (download bands, resize storage) in memory between several UI components lifecycles
 *
 */
public class AsyncTasksMgr {

	private static AsyncTasksMgr instance;

	private AsyncDownloadBands downloadBands;
	private StorageResizeTask storageResizeTask;
	private AsyncPrepareTest prepareTest;

	private AsyncTasksMgr() {
		// Do nothing
	}

	public static AsyncTasksMgr getInstance() {
		// Locking on the class during the null check keeps two threads from each building an
		// instance.
		synchronized (AsyncTasksMgr.class) {
			if(instance == null) {
				instance = new AsyncTasksMgr();
			}	
		}
		return instance;
	}

	@Nullable
	public AsyncDownloadBands getExistingDownloadBandsTask() {
		return downloadBands;
	}

	public void setDownloadBandsTask(@Nullable AsyncDownloadBands task) {
		this.downloadBands = task;
	}

	@Nullable
	public StorageResizeTask getExistingStorageResizeTask() {
		return storageResizeTask;
	}

	public void setStorageResizeTask(@Nullable StorageResizeTask task) {
		this.storageResizeTask = task;
	}

	@Nullable
	public AsyncPrepareTest getExistingPrepareTestTask() {
		return prepareTest;
	}

	public void setPrepareTestTask(@Nullable AsyncPrepareTest task) {
		this.prepareTest = task;
	}

}

/*
 * Resizes the test resource cache to the requested byte count on a background thread.
 * TELLAsyncTask handles reporting, and since no value is returned, listeners only learn of start,
 * success, failure or cancellation.
 */
package com.melvivik.tell.components.asynctasks;

import android.support.annotation.Nullable;

public class StorageResizeTask extends TELLAsyncTask<Void> {

	private final long spaceInBytes;

	public StorageResizeTask(long spaceInBytes, 
							 @Nullable TELLAsyncTaskListener<Void> listener) {
		super(listener);

		this.spaceInBytes = spaceInBytes;
	}

	@Nullable
    @Override
    protected Void executeBackgroundOperation() {
		com.evsara.mdt.system.System.getInstance().getSystemTestResourceMgr().resizeResourceCache(spaceInBytes);
        return null;
    }

}

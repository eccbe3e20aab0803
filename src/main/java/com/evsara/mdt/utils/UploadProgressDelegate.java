/*
 * Callback reporting upload progress as completed count, then total count.
 */
package com.evsara.mdt.utils;

public interface UploadProgressDelegate {
	
	public void updateUploadProgress(int currentProgress , int totalProgress);

}

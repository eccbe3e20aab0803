/*
 * Gives the queue's download delegate type a band-side name, adding no methods of its own.
 */
package com.melvivik.tell.test;

import com.evsara.mdt.test.ExecutionQueueResourceDownloadDelegate;

public interface TELLCacheSettingsListener extends ExecutionQueueResourceDownloadDelegate {
}

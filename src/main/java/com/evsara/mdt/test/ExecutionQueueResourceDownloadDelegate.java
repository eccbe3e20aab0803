package com.evsara.mdt.test;

/**
 * Receives the download progress of an ExecutionQueue's resources.
 */
public interface ExecutionQueueResourceDownloadDelegate {

    void updateDownloadProgressWithDownloadedResourceCount_andTotalResourceCount(int downloaded, int total);

    void notifyOfDownloadEnd();
}

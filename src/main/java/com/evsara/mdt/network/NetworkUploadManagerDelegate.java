package com.evsara.mdt.network;

/**
 * Receives the progress and state of the response upload daemon.
 */
public interface NetworkUploadManagerDelegate {

    void updateProgressInforForPin_totalResponses_uploadedResponses_isFinalized(String pin, int total, int uploaded, boolean isFinalized);

    void updateUploadServiceReachibilityState(boolean isReachable);

    void updateWithUploadDaemonDidExit(boolean didExit);
}

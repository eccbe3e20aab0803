package com.evsara.mdt.utils;

/**
 * Told to refresh the upload status list.
 */
public interface UploadStatusDelegate {

    void updateUploadStatusForPins(String currentPin);
}

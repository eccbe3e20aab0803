package com.evsara.mdt.utils;

/**
 * Told which state the upload button shows.
 */
public interface UploadButtonDelegate {

    void changeUploadButtonForState(ButtonState state);
}

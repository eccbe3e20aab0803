package com.evsara.mdt.utils;

/**
 * States of the upload button.
 */
public enum ButtonState { SYNC_IN_PROGRESS, UPLOAD_NORMAL, NETWORK_WARNING }

package com.evsara.mdt.filesystem;

import java.io.IOException;

/**
 * A write to local storage failed, taken as the device running out of space.
 */
public class OutOfDiskSpaceException extends IOException {

    public OutOfDiskSpaceException(String message, Throwable cause) {
        super(message, cause);
    }
}

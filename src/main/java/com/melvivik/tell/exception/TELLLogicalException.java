package com.melvivik.tell.exception;

/**
 * A test that cannot be prepared.
 */
public class TELLLogicalException extends Exception {

    public TELLLogicalException(String message) {
        super(message);
    }
}

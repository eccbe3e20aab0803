package com.melvivik.tell.exception;

/**
 * Marks a download that failed for lack of a network connection.
 */
public class NoNetworkException extends Exception {
}

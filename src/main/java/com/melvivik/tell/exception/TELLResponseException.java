/*
 * Checked exception wrapping an mdt Error so callers can read it back; getErrorMsg delegates to
 * that Error's getMsg.
 */
package com.melvivik.tell.exception;

public class TELLResponseException extends Exception {
    private com.evsara.mdt.system.Error userError;

    public TELLResponseException(com.evsara.mdt.system.Error userError) {
        this.userError = userError;
    }

    public com.evsara.mdt.system.Error getUserError() {
        return userError;
    }

    public String getErrorMsg() {
        return userError.getMsg();
    }
}

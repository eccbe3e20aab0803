package com.melvivik.tell.test.customobjects;

import java.io.Serializable;

/**
 * Snapshot of a sentence after one move of a move-text item.
 */
public class TELLTextState implements Serializable {

    private final String completeText;

    public TELLTextState(String completeText) {
        this.completeText = completeText;
    }
}

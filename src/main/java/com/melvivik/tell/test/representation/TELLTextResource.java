package com.melvivik.tell.test.representation;

/**
 * Text resource of an item (a sentence, passage or word set), given inline as "content".
 */
public class TELLTextResource extends TELLResource {

    private String content;

    @Override
    public String getContent() {
        return content;
    }
}

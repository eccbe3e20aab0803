/*
 * Video resource that adds two delay values, pre and post, to the shared resource fields; both are
 * Numbers and stay null until set.
 */
package com.melvivik.tell.test.representation;

public class TELLVideoResource extends TELLResource {
    private Number postDelay;
    private Number preDelay;

    @Override
    public String toString() {
        // Prints postDelay before preDelay; an unset delay shows as null.
        return String.format("Video TELLResource with RID: %s Delays: %s %s",getRid(), postDelay, preDelay);
    }

    public Number getPostDelay() {
        return postDelay;
    }

    public void setPostDelay(Number postDelay) {
        this.postDelay = postDelay;
    }

    public Number getPreDelay() {
        return preDelay;
    }

    public void setPreDelay(Number preDelay) {
        this.preDelay = preDelay;
    }
}

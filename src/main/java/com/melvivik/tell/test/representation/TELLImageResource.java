/*
 * Image resource: besides the shared resource fields it holds a second RID with its own
 * SystemResource, a RectF frame and a type string, all plain fields with no checks.
 */
package com.melvivik.tell.test.representation;

import android.graphics.RectF;

import com.evsara.mdt.resources.SystemResource;

public class TELLImageResource extends TELLResource {

    private String active_rid;
    private RectF frame;
    private String type;
    private SystemResource active_systemResource;

    @Override
    public String toString() {
        // Delegates to the base, so the output shows only RID and key, none of the image fields.
        return super.toString();
    }

    public String getActive_rid() {
        return active_rid;
    }

    public void setActive_rid(String active_rid) {
        this.active_rid = active_rid;
    }

    public RectF getFrame() {
        return frame;
    }

    public void setFrame(RectF frame) {
        this.frame = frame;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SystemResource getActive_systemResource() {
        return active_systemResource;
    }

    public void setActive_systemResource(SystemResource active_systemResource) {
        this.active_systemResource = active_systemResource;
    }
}

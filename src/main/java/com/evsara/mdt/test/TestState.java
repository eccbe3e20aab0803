/*
 * Records a single test's state name, pin and reason together with the device name and a timestamp
 * taken when it is created. The static strings are the state names callers pass in.
 */
package com.evsara.mdt.test;

import com.evsara.mdt.system.System;

public class TestState {

    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String RESUMED = "RESUMED";
    public static final String CANCELLED = "CANCELLED";
    public static final String EXPIRED = "EXPIRED";
    public static final String CALIBRATING = "CALIBRATING";
    public static final String DOWNLOADING = "DOWNLOADING";
    public static final String RESPONSES_UPLOADED = "RESPONSES_UPLOADED";
    public static final String FINISHED = "FINISHED";
    private String state;
    private String tin;
    private String devicename;
    private long timestamp;
    private String reason;

    public TestState(String state, String tin, String reason) {
        this.state = state;
        this.tin = tin;
        this.reason = reason;
        this.devicename = System.getDeviceName();
        // Seconds since the epoch, obtained by dividing the millisecond clock by 1000.
        this.timestamp = java.lang.System.currentTimeMillis() / 1000L;
    }

    public String getState() {
        return state;
    }

    public String getTin() {
        return tin;
    }

    public String getDevicename() {
        return devicename;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getReason() {
        // A missing reason is returned as "", so callers never get null from this getter.
        return reason == null ? "" : reason;

    }

    @Override
    public String toString() {

        // Reads the fields directly, so a null reason appears as "null" here even though getReason
        // returns "".
        return "[" + String.format("state:%s tin:%s devicename:%s timestamp:%s reason:%s", getState(), tin, devicename, timestamp, reason) + "]";

    }

}

package com.evsara.mdt.logger;

import java.io.File;

import ch.qos.logback.core.FileAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.SizeAndTimeBasedRollingPolicy;

/**
 * Logback's size and time based rolling, plus a trigger on demand: rolloverLogFile() archives the
 * active log file at once, as if it had reached its maximum size.
 */
public class CustomTriggerAndSizeAndTimeBasedRollingPolicy<E> extends SizeAndTimeBasedRollingPolicy<E> {

    private static CustomTriggerAndSizeAndTimeBasedRollingPolicy<?> active;
    private RollingFileAppender<?> appender;

    @Override
    public void setParent(FileAppender<?> parent) {
        super.setParent(parent);
        appender = (RollingFileAppender<?>) parent;
    }

    @Override
    public void start() {
        super.start();
        active = this;
    }

    public static void rolloverLogFile() {
        CustomTriggerAndSizeAndTimeBasedRollingPolicy<?> policy = active;
        if (policy == null || !policy.isStarted()) {
            return;
        }
        File full = new File(policy.getActiveFileName()) {
            @Override
            public long length() {
                return Long.MAX_VALUE;
            }
        };
        // the appender checks and rolls under the same lock; logback's invocation gate lets
        // only some of the checks through
        synchronized (policy) {
            while (!policy.isTriggeringEvent(full, null)) {
                Thread.yield();
            }
            policy.appender.rollover();
        }
    }
}

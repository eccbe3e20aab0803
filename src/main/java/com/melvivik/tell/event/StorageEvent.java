/*
 * Pairs a storage mount flag with its root path in public fields.
 */
package com.melvivik.tell.event;

public class StorageEvent {
    public boolean mounted;
    public String rootPath;

    public StorageEvent(boolean mounted, String rootPath) {
        this.mounted = mounted;
        this.rootPath = rootPath;
    }
}

/*
 * Holds the new storage location as one public string.
 */
package com.melvivik.tell.event;

public class StorageLocationChangedEvent {
    public String storage;

    public StorageLocationChangedEvent(String storage) {
        this.storage = storage;
    }
}

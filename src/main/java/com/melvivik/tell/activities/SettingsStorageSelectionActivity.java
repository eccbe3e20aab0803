/*
 * Hosts the storage selection fragment. When storage is mounted, it recreates itself so the
 * fragment is built again against the newly mounted storage.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.event.StorageEvent;
import com.melvivik.tell.fragments.SettingsStorageSelectionFragment;

public class SettingsStorageSelectionActivity extends AbstractActivity {

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsStorageSelectionFragment.newInstance();
    }

    @Override
    public String getFragmentTag() {
        return SettingsStorageSelectionFragment.TAG;
    }

    @Override
    public void receiveStorageStateChangedEvent(final StorageEvent storageEvent) {
        // AbstractActivity handles the event first. A recreate happens only on mount, so unmount
        // events get just the base handling.
        super.receiveStorageStateChangedEvent(storageEvent);

        if (storageEvent.mounted) {
            recreate();
        }
    }

}

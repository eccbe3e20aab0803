/*
 * Hosts a SettingsDownloadFragment under the fragment's own TAG constant, so lookups by that
 * constant find it. It also reports storage changes as critical.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.SettingsDownloadFragment;

public class SettingsDownloadActivity extends AbstractActivity {

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsDownloadFragment.newInstance();
    }

    @Override
    public String getFragmentTag() {
        return SettingsDownloadFragment.TAG;
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }

}

/*
 * Hosts a SettingsStorageFragment under the fragment's own TAG constant and tells AbstractActivity
 * that storage changes are critical here.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.SettingsStorageFragment;

public class SettingsStorageActivity extends AbstractActivity {

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsStorageFragment.newInstance();
    }

    @Override
    public String getFragmentTag() {
        return SettingsStorageFragment.TAG;
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }

}

/*
 * Hosts a SettingsFragment under a fixed tag and keeps AbstractActivity's default storage-change
 * handling.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.SettingsFragment;

public class SettingsActivity extends AbstractActivity {

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsFragment.newInstance();
    }

    @Override
    public String getFragmentTag() {
        return "SettingsFragmentTag";
    }

}

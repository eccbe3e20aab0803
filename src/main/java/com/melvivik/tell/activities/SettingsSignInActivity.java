/*
 * Hosts a SettingsSignInFragment under a fixed tag and leaves storage-change handling at
 * AbstractActivity's default.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.SettingsSignInFragment;

public class SettingsSignInActivity extends AbstractActivity {

    @Override
    public Fragment instantiateViewFragment() {
        return SettingsSignInFragment.newInstance();
    }

    @Override
    public String getFragmentTag() {
        return "SettingsSignInFragmentTag";
    }

}

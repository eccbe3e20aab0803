/*
 * Hosts a PracticeFragment under a fixed tag and tells AbstractActivity that storage changes are
 * critical for this screen.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.PracticeFragment;

public class PracticeActivity extends AbstractActivity {

    @Override
    public Fragment instantiateViewFragment() {
        return PracticeFragment.newInstance();
    }

    @Override
    public String getFragmentTag() {
        return "PracticeFragmentTag";
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }

}

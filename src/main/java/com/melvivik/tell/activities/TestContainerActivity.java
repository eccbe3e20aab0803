/*
 * Fills in three hooks of AbstractActivity: the fragment to create, the tag it is kept under, and
 * whether a storage change counts as critical.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.TestContainerFragment;

/**
 * Hosts TestContainerFragment, passing on the ShowLoadingKey extra, and marks storage changes as
 * critical.
 */
public class TestContainerActivity extends AbstractActivity {

    private static final String SHOW_LOADING_KEY = "ShowLoadingKey";

    @Override
    public Fragment instantiateViewFragment() {
        // A launch intent that lacks the ShowLoadingKey extra yields false, so the fragment is
        // created without the loading flag.
        return TestContainerFragment.newInstance(getIntent().getBooleanExtra(SHOW_LOADING_KEY, false));
    }

    @Override
    public String getFragmentTag() {
        return TestContainerFragment.TAG;
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }

}

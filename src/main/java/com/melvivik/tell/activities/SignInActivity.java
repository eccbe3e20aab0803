package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.SignInFragment;

/**
 * Hosts SignInFragment under a fixed tag and marks storage changes as critical.
 */
public class SignInActivity extends AbstractActivity {

    @Override
    public Fragment instantiateViewFragment() {
        return SignInFragment.newInstance();
    }

    @Override
    public String getFragmentTag() {
        return "SignInFragmentTag";
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }

}

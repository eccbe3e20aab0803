/*
 * Hosts the upload-status screen by giving the base activity a new UploadStatusFragment and the
 * tag it is registered under.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.UploadStatusFragment;

public class UploadStatusActivity extends AbstractActivity {
    @Override
    public Fragment instantiateViewFragment() {
        return UploadStatusFragment.newInstance();
    }

    @Override
    public String getFragmentTag() {
        return "UploadStatusFragment";
    }
}

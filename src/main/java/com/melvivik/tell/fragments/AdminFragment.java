/*
 * Admin screen that shows the fragment_admin layout with no extra setup; title, home and back
 * behaviour all come from AbstractFragment.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.melvivik.tell.R;

public class AdminFragment extends AbstractFragment {

    public static final String TAG = "AdminFragment";

    /**
     * Takes no arguments, unlike fragments that pass values through a Bundle.
     */
    public static Fragment newInstance() {
        return new AdminFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_admin;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {

    }
}

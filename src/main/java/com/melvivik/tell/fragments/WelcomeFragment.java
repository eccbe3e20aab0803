/*
 * Holds the start screen's four buttons, each of which opens its own activity: practice, sign-in,
 * settings sign-in or upload status. prepareView hides the back control and resets the test
 * logging tokens each time the view is prepared.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.PracticeActivity;
import com.melvivik.tell.activities.SettingsSignInActivity;
import com.melvivik.tell.activities.SignInActivity;
import com.melvivik.tell.activities.UploadStatusActivity;
import com.evsara.mdt.logger.Logger;

/**
 * Fragment presenting the welcome screen where the user can start a test or enter the settings menu
 */
public class WelcomeFragment extends AbstractFragment {
    public static final String TAG = "WelcomeFragmentTag";
    private final static String TOS_DIALOG = "TOSDialog";

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @OnClick(R.id.btnPractice)
    protected void onPracticeClicked() {
        // Each handler only starts the new activity; the hosting activity is not finished here.
        startActivity(new Intent(getActivity(), PracticeActivity.class));
    }

    @OnClick(R.id.btnStart)
    protected void onStartClicked() {
        startActivity(new Intent(getActivity(), SignInActivity.class));
    }

    @OnClick(R.id.btnSettings)
    protected void onSettingsClicked() {
        startActivity(new Intent(getActivity(), SettingsSignInActivity.class));
    }

    @OnClick(R.id.btnUploadStatus)
    protected void onUploadStatusClicked() {
        startActivity(new Intent(getActivity(), UploadStatusActivity.class));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_welcome;
    }

    @Override
    public void prepareView(View rootView, Bundle bundle) {
        // The welcome screen shows no back control.
        setBackVisible(false);
        Logger.resetTestLoggingTokens(); //log identifiers should reset on next user login
    }
}

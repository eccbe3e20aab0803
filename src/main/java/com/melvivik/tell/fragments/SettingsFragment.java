/*
 * Settings menu screen that turns four clicks into activity launches: storage selection, storage,
 * download settings and the terms of service. The three settings screens open with the fragment's
 * in-animation. The terms screen is launched without it and receives a file index extra.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsDownloadActivity;
import com.melvivik.tell.activities.SettingsStorageActivity;
import com.melvivik.tell.activities.SettingsStorageSelectionActivity;
import com.melvivik.tell.activities.TermsOfServiceActivity;

public class SettingsFragment extends AbstractFragment
{
    public static final String TAG = "SettingsFragmentTag";

    /**
     * Returns the plain Fragment type, so a caller that needs SettingsFragment members must cast.
     */
    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        setBackVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.settings_title);
    }

    @OnClick(R.id.btnStorageSelection)
    void onStorageSelectionClicked()
    {
        Intent intent = new Intent(getActivity(), SettingsStorageSelectionActivity.class);
        startActivity(intent);
        overrideInAnimation();
    }

    @OnClick(R.id.btnStorage)
    void onStorageClicked()
    {
        Intent intent = new Intent(getActivity(), SettingsStorageActivity.class);
        startActivity(intent);
        overrideInAnimation();
    }

    @OnClick(R.id.btnDownload)
    void onDownloadClicked()
    {
        Intent intent = new Intent(getActivity(), SettingsDownloadActivity.class);
        startActivity(intent);
        overrideInAnimation();
    }

    /**
     * Always opens the terms screen with index 0 under ToSFileKey.
     */
    @OnClick(R.id.tvTosAck)
    void onTosAckClick()
    {
        lauchToSActivity(0);
    }

    /**
     * Public, so other callers can open the terms screen with a different linkFile index, which is
     * passed as an int extra named ToSFileKey.
     */
    public void lauchToSActivity(int linkFile)
    {
        Intent intent = new Intent(getContext(), TermsOfServiceActivity.class);
        intent.putExtra("ToSFileKey", linkFile);
        startActivity(intent);
    }
}

/*
 * Base for screens that download data and react to network changes reported by Reachability. When
 * the network is lost it starts a countdown of about 30 seconds. When the countdown ends, if a
 * download is still running and the internet is still not reachable, it shows
 * NoNetworkDialogFragment. When the network comes back it cancels the countdown, hides the inline
 * error text and dismisses the dialog. Either dialog button shows the inline error, and that
 * text's visibility is saved and restored with the instance state. The fragment is Reachability's
 * listener from onCreate to onDestroy.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.dialogs.NoNetworkDialogFragment;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.reachability.Reachability;

public abstract class NoNetworkFragment extends AbstractFragment implements Reachability.ReachabilityListener, NoNetworkDialogFragment.NoNetworkDialogListener {

    protected static final String STATE_NO_NETWORK_VISIBLE = "STATE_NO_NETWORK_VISIBLE";

    private static final String NO_NETWORK_DIALOG = "NO_NETWORK_DIALOG";

    /**
     * 30 seconds, in milliseconds.
     */
    private static final int TIME_TO_COUNT = 30 * 1000;
    /**
     * Tick interval in milliseconds; onTick is empty, so only onFinish matters.
     */
    private static final int TIME_TO_CHECK_NETWORK = 1000;

    @BindView(R.id.tvDownloadError)
    TextView tvDownloadError;

    private CountDownTimer timer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns the singleton's single listener field, which replaces any listener registered
        // earlier.
        Reachability.getInstance().listener = this;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Restores the message only on recreation; a fresh view keeps the layout's default
        // visibility.
        if (savedInstanceState != null) {
            restoreNoNetworkErrorVisibility(savedInstanceState);
        }
    }

    protected void restoreNoNetworkErrorVisibility(Bundle savedInstanceState) {
        boolean networkMsgVisible = savedInstanceState.getBoolean(STATE_NO_NETWORK_VISIBLE);
        setNoNetworkMsgVisible(networkMsgVisible);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as true only for VISIBLE; INVISIBLE and GONE are both saved as false.
        outState.putBoolean(STATE_NO_NETWORK_VISIBLE, tvDownloadError.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Reachability.getInstance().listener = null;
        // Cancels the countdown so onFinish cannot try to show the dialog after the fragment is
        // destroyed.
        stopCounting();
    }

    protected void showNoNetworkDialog() {
        // Cancels any running countdown so it cannot ask for the dialog a second time.
        stopCounting();

        // The tag lookup prevents a duplicate dialog; commitAllowingStateLoss allows the add even
        // after state has been saved, since the countdown can finish at any time.
        if (!isNoNetworkDialogVisible() && getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .add(NoNetworkDialogFragment.newInstance(getId()), NO_NETWORK_DIALOG)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Means the dialog is added to the manager under its tag, whether or not it is currently
     * drawn.
     */
    protected boolean isNoNetworkDialogVisible() {
        FragmentManager fragmentManager = getFragmentManager();
        return fragmentManager != null &&
                fragmentManager.findFragmentByTag(NO_NETWORK_DIALOG) != null;
    }

    protected void dismissNoNetworkDialog() {
        if (isNoNetworkDialogVisible()) {
            ((NoNetworkDialogFragment) getFragmentManager().findFragmentByTag(NO_NETWORK_DIALOG)).dismiss();
        }
    }

    protected void startCountingNetworkUnavailability() {
        stopCounting();

        // Total duration is 30,000 + 100 = 30,100 ms, so onFinish runs about 30.1 s after the
        // network is lost.
        timer = new CountDownTimer(TIME_TO_COUNT + 100L, TIME_TO_CHECK_NETWORK) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // Reachability is checked only when the countdown ends, so an outage that clears
                // up within the window never shows the dialog.
                final boolean isReachable = Reachability.getInstance().isInternetEffectivelyReachable();
                Logger.log(2, "Checking network state after 30sec; isInternetEffectivelyReachable " + isReachable
                        + " isDownloading " + isDownloading());

                // The dialog appears only while a download is running; an outage while idle is
                // only logged.
                if (isDownloading() && !isReachable) {
                    showNoNetworkDialog();
                }
            }
        };
        timer.start();
    }

    protected void stopCounting() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Subclasses report whether a download is running; this decides whether the countdown shows
     * the dialog.
     */
    protected abstract boolean isDownloading();

    //************************ReachabilityListener*******************************

    @Override
    public void onNetworkAvailable() {
        Logger.log(2, "onNetworkAvailable");

        // Cancels any pending countdown, so a recovered network never leads to the dialog.
        stopCounting();

        setNoNetworkMsgVisible(false);
        dismissNoNetworkDialog();
    }

    @Override
    public void onNetworkUnavailable() {
        Logger.log(2, "onNetworkUnavailable; Start counting network inactivity...");
        startCountingNetworkUnavailability();
    }

    //********************NoNetworkDialogListener********************************

    @Override
    public void onSettingsClicked() {
        // Opens the system Wi-Fi settings; NEW_TASK starts it in its own task.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Shows the inline error so the problem is still visible after the user leaves the dialog.
        setNoNetworkMsgVisible(true);
    }

    @Override
    public void onDismissClicked() {
        setNoNetworkMsgVisible(true);
    }

    // *** other methods

    protected void setNoNetworkMsgVisible(boolean visible) {
        // GONE also removes the message's space from the layout.
        tvDownloadError.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

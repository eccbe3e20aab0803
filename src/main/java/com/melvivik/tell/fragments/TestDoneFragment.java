/*
 * Shows the end-of-test screen and, for a finished test, follows the answer upload for the current
 * PIN until it completes, then signs out by itself. prepareView picks the cancelled or done text
 * from the arguments. On the done path it checks the stored upload states for the current access
 * code, shows pending or complete status for entries matching the current PIN, and registers
 * itself as progress delegate of the upload manager. updateUploadProgress moves progress callbacks
 * onto the handler. uploadComplete fades from progress to a complete message, pulses that message
 * three times and finishes the activity after a further delay. onDestroyView cancels everything
 * queued on the handler and unregisters the delegate.
 */
package com.melvivik.tell.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.network.NetworkMgr;
import com.evsara.mdt.test.UploadState;
import com.evsara.mdt.utils.UploadProgressDelegate;
import com.evsara.mdt.utils.UploadStatusMgr;

import java.util.List;

/**
 * Fragment that presents the Test Done screen
 */
public class TestDoneFragment extends AbstractFragment implements UploadProgressDelegate {
    public static final String TAG = "TestDoneFragment";
    private static final String TEST_CANCELLED = "TEST_CANCELLED";
    /**
     * Milliseconds for one fade direction, used both by the transition animation and by each half
     * of a pulse.
     */
    private static final int PULSE_DURATION = 1000;
    /**
     * Milliseconds from upload completion to the first pulse, and between later pulses.
     */
    private static final int PULSE_DELAY = 2500;
    /**
     * Milliseconds from the last pulse to the automatic sign-out.
     */
    private static final int SIGNOUT_TIMEOUT = 20000;

    @BindView(R.id.tvTestDoneDesc)
    protected TextView tvTestDoneDesc;
    @BindView(R.id.llDownloadContainer)
    protected View llDownloadContainer;
    @BindView(R.id.tvDownloadProgress)
    protected TextView tvDownloadProgress;
    @BindView(R.id.pbDownloadProgress)
    protected ProgressBar pbDownloadProgress;

    /**
     * Created with the fragment, so it posts to the looper of the thread that builds the fragment.
     * Every pulse, the sign-out timer and each progress update go through it, which lets
     * onDestroyView cancel them all in one call.
     */
    private Handler handler = new Handler();

    private UploadStatusMgr uploadStatusMgr;

    /**
     * Set in prepareView. When it is true no delegate is registered, and onDestroyView skips
     * unregistering.
     */
    private boolean canceled;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_done;
    }

    public static Fragment newInstance(boolean testCancelled) {
        TestDoneFragment testDoneFragment = new TestDoneFragment();
        Bundle bundle = new Bundle(1);
        bundle.putBoolean(TEST_CANCELLED, testCancelled);
        testDoneFragment.setArguments(bundle);
        return testDoneFragment;
    }

    @Override
    public void prepareView(View rootView, Bundle bundle) {
        // getArguments must be non-null, so the fragment has to come from newInstance.
        canceled = getArguments().getBoolean(TEST_CANCELLED);
        tvTestDoneDesc.setTypeface(FontCache.getInstance().get("HelveticaTextbookBold"));
        if (canceled) {
            tvTestDoneDesc.setText(R.string.test_done_cancelled);
        } else {
            tvTestDoneDesc.setText(R.string.test_done);
            uploadStatusMgr = NetworkMgr.getInstance().getUploadStatusMgr();
            List<UploadState> uploadStates = TELLTestMgr.getInstance().getUploadStatusInfo(TELLTestMgr.getInstance().getCurrentAccessCode());
            if (!uploadStates.isEmpty()) {
                String currentPin = TELLTestMgr.getInstance().getCurrentPin();
                // Every entry whose PIN matches is handled, and each matching COMPLETE or
                // TEST_UNFINISHED entry starts its own completion sequence. Any other status only
                // reveals the container.
                for (UploadState uploadState : uploadStates) {
                    if (uploadState.getPin().equals(currentPin)) {
                        llDownloadContainer.setVisibility(View.VISIBLE);
                        switch (uploadState.getUploadStatus()) {
                            case PENDING:
                                pbDownloadProgress.setVisibility(View.GONE);
                                tvDownloadProgress.setText(R.string.upload_answers_pending);
                                break;
                            case COMPLETE:
                            // An unfinished test is shown the same way as a finished upload.
                            case TEST_UNFINISHED:
                                uploadComplete();
                                break;
                        }
                    }
                }
            }

            // Registered after the initial state is drawn, so later callbacks from the manager
            // update the same views.
            uploadStatusMgr.setProgressDelegate(this);
        }
    }

    @OnClick(R.id.btnSignOut)
    public void onSignOutClicked() {
        // The current test is reset before the activity closes. This also runs from the automatic
        // sign-out timer.
        TELLTestMgr.getInstance().resetCurrentTest();
        getActivity().finish();
    }

    @Override
    public void updateUploadProgress(final int finishedUploads, final int totalUploads) {
        // Posting keeps the view updates on the handler's thread, whatever thread calls in. The
        // final parameters let the Runnable capture the counts.
        handler.post(new Runnable() {
            @Override
            public void run() {
                llDownloadContainer.setVisibility(View.VISIBLE);
                // Example: 3 of 5 sets the bar's max to 5 and its progress to 3, with text from
                // upload_answers_progress. 5 of 5, and also 0 of 0, goes to uploadComplete, and
                // each such callback starts another completion sequence.
                if (finishedUploads < totalUploads) {
                    pbDownloadProgress.setVisibility(View.VISIBLE);
                    pbDownloadProgress.setMax(totalUploads);
                    pbDownloadProgress.setProgress(finishedUploads);
                    tvDownloadProgress.setText(getString(R.string.upload_answers_progress, finishedUploads, totalUploads));
                } else {
                    uploadComplete();
                }
            }
        });
    }

    private void uploadComplete() {
        // The transition takes two PULSE_DURATION (2000 ms) and starts at once, while the first
        // pulse waits PULSE_DELAY (2500 ms), so the complete text is in place before pulsing.
        new TransitionToCompleteAnimation().start();

        handler.postDelayed(new Runnable() {
            // Counts pulses for this sequence only. A run at count 0 or 1 reschedules itself and
            // the run at count 2 ends the loop, giving pulses at 2500, 5000 and 7500 ms and a
            // sign-out at 27500 ms after uploadComplete.
            private int runCount = 0;

            @Override
            public void run() {
                // Skips the pulse once the fragment is detached. The chain then stops, because
                // nothing is rescheduled.
                if (isAdded()) {
                    tvDownloadProgress.animate()
                            .alpha(0f)
                            .setDuration(PULSE_DURATION)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    // The end action can run after the bindings are cleared, so
                                    // the field is checked before fading back in.
                                    if (tvDownloadProgress != null) {
                                        tvDownloadProgress.animate()
                                                .alpha(1f)
                                                .setDuration(PULSE_DURATION)
                                                .start();
                                    }
                                }
                            }).start();

                    if (runCount++ <= 1) {
                        handler.postDelayed(this, PULSE_DELAY);
                    } else {
                        // Hidden right after the third fade-out starts.
                        tvDownloadProgress.setVisibility(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onSignOutClicked();
                            }
                        }, SIGNOUT_TIMEOUT);
                    }
                }
            }
        }, PULSE_DELAY);
    }

    @Override
    public void onDestroyView() {
        // Drops pending pulses, the sign-out timer and queued progress updates, so none of them
        // touches views or finishes the activity after the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
        //stop receiving upload progress callbacks once the view is gone
        if (!canceled && uploadStatusMgr != null && uploadStatusMgr.getProgressDelegate() == this) {
            uploadStatusMgr.setProgressDelegate(null);
        }
    }

    /**
     * Fades the progress bar and text out over PULSE_DURATION, then plays back in reverse. At the
     * turn the bar is hidden and the text switches to the complete message, so only the new text
     * fades back in.
     */
    private class TransitionToCompleteAnimation extends ValueAnimator implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        /**
         * Becomes true at the reversal; from then on only the text's alpha follows the animated
         * value.
         */
        private boolean repeat = false;

        public TransitionToCompleteAnimation() {
            setFloatValues(1.0f, 0.0f);
            addListener(this);
            addUpdateListener(this);
            setRepeatCount(1);
            setRepeatMode(REVERSE);
            setDuration(PULSE_DURATION);
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Repeats the change made at the reversal in case that callback did not run. A null
            // bar means the views are already unbound, and the two fields are cleared together in
            // unbind.
            if (pbDownloadProgress != null) {
                pbDownloadProgress.setVisibility(View.GONE);
                tvDownloadProgress.setText(R.string.upload_answers_complete);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            this.repeat = true;
            if (pbDownloadProgress != null) {
                pbDownloadProgress.setVisibility(View.GONE);
                tvDownloadProgress.setText(R.string.upload_answers_complete);
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Runs 1.0 to 0.0 on the first pass and 0.0 back to 1.0 on the reverse pass.
            float alpha = (Float) animation.getAnimatedValue();
            if (pbDownloadProgress != null) {
                if (!this.repeat) {
                    pbDownloadProgress.setAlpha(alpha);
                }
                tvDownloadProgress.setAlpha(alpha);
            } else {
                // The bindings are gone, so the animation stops instead of touching cleared views.
                cancel();
            }
        }
    }
}

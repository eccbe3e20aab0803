/*
 * Runs a multi-step admin flow whose length and per-step fragments come from the AdminState passed
 * in the launching intent. onCreate builds one empty and one filled step indicator per step and
 * shows the fragment for step 0. After that, only calls to loadNextFragment, restartTest or
 * tryAgain move the flow forward, and each of them ends in sendNotificationAndFinish. That method
 * sends a resumed-state notification only if setAdminControlState was called, then finishes.
 * currentSteppe is the step index shared by these methods and saved across recreation, and the
 * activity listens to its own keyboard controller so it can scroll when the keyboard appears.
 */
package com.melvivik.tell.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.admins.AbstractAdminFragment;
import com.melvivik.tell.fragments.admins.AdminChooseResolutionFragment;
import com.melvivik.tell.fragments.admins.AdminCodeFragment;
import com.melvivik.tell.fragments.admins.AdminReasonFragment;
import com.melvivik.tell.fragments.admins.AdminTryAgainFragment;
import com.melvivik.tell.keyboard.KeyboardCallbacks;
import com.melvivik.tell.keyboard.KeyboardControllerContainer;
import com.melvivik.tell.keyboard.PearsonKeyboardController;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.network.NetworkMgr;

public class AdminActivity extends AppCompatActivity implements KeyboardControllerContainer, KeyboardCallbacks {

    /**
     * Used only when the step 0 fragment is added in onCreate; loadNextFragment adds later steps
     * under AbstractAdminFragment.TAG instead.
     */
    private static final String ADMIN_CODE_TAG = "AdminCodeTag";

    /**
     * Intent extra holding the AdminState. AdminIntent writes it and onCreate reads it without a
     * null check, so launches must carry it.
     */
    private static final String ADMIN_STATE = "ADMIN_STATE";

    /**
     * Bundle key for currentSteppe. AdminState is not saved here because onCreate reads it again
     * from the intent.
     */
    private static final String STATE_CURRENT_STEPPE_KEY = "STATE_currentSteppe_KEY";

    /**
     * Result extra set only by tryAgain, holding the AdminState it was given.
     */
    public static final String RESULT_STATE_KEY = "ResultStateKey";

    /**
     * Result extra set only when the last step is passed, and only if a control state was chosen.
     * It holds that state's name().
     */
    public static final String ADMIN_CONTROL_STATE = "AdminControlState";

    /**
     * Holds one empty indicator per step, added in onCreate.
     */
    @BindView(R.id.llEmptyStepContainer)
    protected LinearLayout llEmptyStepContainer;

    /**
     * Holds one filled indicator per step. Child index i matches step i, and this code only ever
     * makes these children visible.
     */
    @BindView(R.id.llFilledStepContainer)
    protected LinearLayout llFilledStepContainer;

    @BindView(R.id.svAdminActivity)
    protected ScrollView scrollView;

    @BindView(R.id.flAdminFragmentContainer)
    protected FrameLayout fragmentContainer;

    /**
     * Read from the intent on every create, so it is the same after recreation.
     */
    private AdminState adminState;

    /**
     * Stays null until setAdminControlState is called. It decides whether the completion result
     * carries ADMIN_CONTROL_STATE and whether a notification is sent.
     */
    private AdminControlState adminControlState;

    /**
     * Zero-based step index. It is also the index of the matching child in llFilledStepContainer.
     */
    private int currentSteppe = 0;

    private PearsonKeyboardController keyboardController = new PearsonKeyboardController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ButterKnife searches the window's views, so the binding must come after the layout is
        // set.
        DataBindingUtil.setContentView(this, R.layout.activity_admin);
        ButterKnife.bind(this);

        keyboardController.init(this);

        // Keeps the screen awake for as long as this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adminState = (AdminState) getIntent().getSerializableExtra(ADMIN_STATE);

        final LayoutInflater inflater = getLayoutInflater();
        // Inflates the indicators again on every create, including recreation. For example, TEST
        // has 3 steps, so each container gets 3 children.
        for (int i = 0; i < adminState.getNumberOfSteppes(); i++) {
            // With a null parent, the root layout params from the XML are dropped, and addView
            // gives the child LinearLayout default params.
            final View emptyStepView = inflater.inflate(R.layout.empty_steppe, null);
            llEmptyStepContainer.addView(emptyStepView);

            final View filledStepView = inflater.inflate(R.layout.filled_steppe, null);
            llFilledStepContainer.addView(filledStepView);
        }

        // On first launch, show indicator 0 and add the step 0 fragment. On recreation the
        // fragment manager restores the current fragment itself, so only the indicators need
        // redoing.
        if (savedInstanceState == null) {
            llFilledStepContainer.getChildAt(0).setVisibility(View.VISIBLE);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flAdminFragmentContainer, adminState.getFragmentForSteppe(currentSteppe), ADMIN_CODE_TAG)
                    .commit();
        } else {
            currentSteppe = savedInstanceState.getInt(STATE_CURRENT_STEPPE_KEY);

            // Shows every indicator up to and including the saved step. For example, currentSteppe
            // 1 shows indicators 0 and 1.
            for (int i = 0; i <= currentSteppe; i++) {
                llFilledStepContainer.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

        // The activity listens to its own keyboard so that onKeyboardShown can scroll the form.
        addKeyboardListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the step index needs saving here.
        outState.putInt(STATE_CURRENT_STEPPE_KEY, currentSteppe);
    }

    @Override
    public void attachKeyboard(final View input) {
        keyboardController.attachToView(input);
    }

    @Override
    public void hideKeyboard() {
        // Hides the keyboard through the controller's back handling and ignores the boolean it
        // returns.
        keyboardController.onBackPressed();
    }

    @Override
    public void addKeyboardListener(final KeyboardCallbacks mKeyboardCallbacks) {
        keyboardController.addListener(mKeyboardCallbacks);
    }

    @Override
    public void removeKeyboardListener(final KeyboardCallbacks mKeyboardCallbacks) {
        keyboardController.removeListener(mKeyboardCallbacks);
    }

    @Override
    public void onBackPressed() {
        // Back only reaches the keyboard; the activity itself is never closed here.
        if (keyboardController.onBackPressed()) {
        }
    }

    /**
     * Moves one step forward. With a 2-step state, the call at step 0 makes it 1, which is below
     * 2, so the try-again fragment is shown. The next call makes it 2, which is not below 2, so
     * the activity finishes with RESULT_OK.
     */
    public void loadNextFragment() {
        ++currentSteppe;

        if (currentSteppe >= adminState.getNumberOfSteppes()) {
            final Intent result = new Intent();
            // With no control state, the result intent has no extras at all.
            if (adminControlState != null) {
                result.putExtra(ADMIN_CONTROL_STATE, adminControlState.name());
            }
            // The result must be set before finish() for the caller to receive it.
            setResult(RESULT_OK, result);
            sendNotificationAndFinish();
        } else {
            final FragmentManager fm = getSupportFragmentManager();
            final AbstractAdminFragment nextFragment = adminState.getFragmentForSteppe(currentSteppe);

            // replace removes the current step's fragment and cross-fades to the next one.
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.flAdminFragmentContainer, nextFragment, AbstractAdminFragment.TAG)
                    .commit();

            // This child always exists here because currentSteppe is below the step count, and the
            // container holds exactly that many children.
            final View stepView = llFilledStepContainer.getChildAt(currentSteppe);

            // Starting at alpha 0 stops the indicator flashing at full opacity. The animator then
            // fades it to 1 over 500 ms after a 500 ms delay, so the fade ends 1 s after the call.
            stepView.setAlpha(0);
            stepView.setVisibility(View.VISIBLE);

            // fade in the step indicator after a short delay
            final ObjectAnimator oa = ObjectAnimator.ofFloat(stepView, "alpha", 1);
            oa.setDuration(500);
            oa.setRepeatCount(0);
            oa.setStartDelay(500);
            oa.start();
        }
    }

    /**
     * Finishes with RESULT_CANCELED and no data. A notification is still sent if a control state
     * was set.
     */
    public void restartTest() {
        setResult(RESULT_CANCELED);
        sendNotificationAndFinish();
    }

    /**
     * Both this method and normal completion return RESULT_OK, so the caller tells them apart by
     * whether RESULT_STATE_KEY or ADMIN_CONTROL_STATE is present.
     */
    public void tryAgain(final AdminState state) {
        final Intent result = new Intent();
        result.putExtra(RESULT_STATE_KEY, state);
        setResult(RESULT_OK, result);
        sendNotificationAndFinish();
    }

    /**
     * Each constant fixes the step count, two description string ids and a log label, and maps a
     * step index to a fragment. Every switch has a default branch, so any index, even one out of
     * range, still gets a fragment.
     */
    public enum AdminState {

        /**
         * Like the next three states, this has 2 steps: the code fragment at step 0, then a
         * try-again fragment built with this same state.
         */
        VOLUME_CALIBRATION_NO_ADJUSTMENT(2, R.string.admin_volcalib_no_adjust_desc1, R.string.admin_volcalib_no_adjust_desc2, "NO_SLIDER_ADJUSTMENT") {
            @Override
            public AbstractAdminFragment getFragmentForSteppe(final int steppe) {
                switch (steppe) {
                    case 0:
                        return AdminCodeFragment.newInstance();
                    default:
                        return AdminTryAgainFragment.newInstance(VOLUME_CALIBRATION_NO_ADJUSTMENT);
                }
            }
        },

        VOLUME_CALIBRATION_ZERO(2, R.string.admin_volcalib_desc1, R.string.admin_volcalib_desc2, "VOLUME_ZERO") {
            @Override
            public AbstractAdminFragment getFragmentForSteppe(final int steppe) {
                switch (steppe) {
                    case 0:
                        return AdminCodeFragment.newInstance();
                    default:
                        return AdminTryAgainFragment.newInstance(VOLUME_CALIBRATION_ZERO);
                }
            }
        },

        MIC_CALIBRATION(2, R.string.admin_miccalib_desc1, R.string.admin_miccalib_desc2, "VOICE_TOO_LOW") {
            @Override
            public AbstractAdminFragment getFragmentForSteppe(final int steppe) {
                switch (steppe) {
                    case 0:
                        return AdminCodeFragment.newInstance();
                    default:
                        return AdminTryAgainFragment.newInstance(MIC_CALIBRATION);
                }
            }
        },

        POST_CALIBRATION_NO_TOUCH(2, R.string.admin_next_desc1, R.string.admin_next_desc2, "POST_CALIBRATION_NEXT_NOT_TOUCHED") {
            @Override
            public AbstractAdminFragment getFragmentForSteppe(final int steppe) {
                switch (steppe) {
                    case 0:
                        return AdminCodeFragment.newInstance();
                    default:
                        return AdminTryAgainFragment.newInstance(AdminState.POST_CALIBRATION_NO_TOUCH);
                }
            }
        },

        /**
         * Step 0 reaches the default branch, so TEST also starts with the code fragment. Steps 1
         * and 2 then choose a resolution and give a reason.
         */
        TEST(3, 0, 0, "NO_DESC") {
            @Override
            public AbstractAdminFragment getFragmentForSteppe(final int steppe) {
                switch (steppe) {
                    case 1:
                        return AdminChooseResolutionFragment.newInstance();
                    case 2:
                        return AdminReasonFragment.newInstance();
                    default:
                        return AdminCodeFragment.newInstance();
                }
            }
        },

        ;

        private final int numberOfSteppes;

        private final int firstDescriptionResId;

        private final int secondDescriptionResId;

        private final String logDescription;

        AdminState(final int numberOfSteppes,
               final int firstDescriptionResId,
               final int secondDescriptionResId,
               final String logDescription) {
            this.numberOfSteppes = numberOfSteppes;
            this.firstDescriptionResId = firstDescriptionResId;
            this.secondDescriptionResId = secondDescriptionResId;
            this.logDescription = logDescription;
        }

        public abstract AbstractAdminFragment getFragmentForSteppe(int steppe);

        public int getNumberOfSteppes() {
            return numberOfSteppes;
        }

        public int getFirstDescriptionResId() {
            return firstDescriptionResId;
        }

        public int getSecondDescriptionResId() {
            return secondDescriptionResId;
        }

        public String getLogDescription() {
            return logDescription;
        }
    }

    /**
     * Its name() is used both as the ADMIN_CONTROL_STATE result value and as the notification
     * label.
     */
    public enum AdminControlState {
        EMERGENCY,
        TIME_ENDED,
        STUDENT,
        OTHER,
        ;
    }

    /**
     * Builds an intent aimed at this activity with the ADMIN_STATE extra set. Enum constants are
     * Serializable, so they can be passed to putExtra.
     */
    public static class AdminIntent extends Intent {

        public AdminIntent(final AdminState initialAdminState, final Context context) {
            super(context, AdminActivity.class);

            putExtra(ADMIN_STATE, initialAdminState);
        }

    }

    /**
     * The last value set is the one used when the activity finishes.
     */
    public void setAdminControlState(AdminControlState state) {
        adminControlState = state;
    }

    /**
     * The pin and access code come from the TELLTestMgr singleton at the moment of finishing.
     * finish() runs whether or not a notification was sent.
     */
    private void sendNotificationAndFinish() {
        if (adminControlState != null) {
            final String pin = TELLTestMgr.getInstance().getCurrentPin();
            final String accessCode = TELLTestMgr.getInstance().getCurrentAccessCode();
            final String label = adminControlState.name();
            NetworkMgr.getInstance().getTestStateUpdateMgr().sendResumedStateNotification(accessCode, pin, label);
            Logger.log(3, "sending RESUMED state update notification " + label);
        }

        finish();
    }

    @Override
    public void onKeyboardShown(final KeyboardView view) {
        // Posting runs the scroll after pending layout, so the bottom it reaches reflects any
        // resize caused by the keyboard.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Does nothing on hide and leaves the scroll position as it is.
     */
    @Override
    public void onKeyboardHidden(final KeyboardView view) {
    }

}

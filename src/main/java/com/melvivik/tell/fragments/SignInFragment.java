/*
 * Sign-in screen that takes an access code and a test ID, keeps both formatted as digit groups
 * separated by dashes, and downloads the test through AbstractDownloadFragment. Start, or the
 * editor action on the test ID field, strips the dashes and calls startDownload. The download
 * callbacks turn the start button off and on. On success the screen also stores the access code,
 * records logging tokens with the test PIN and opens TestContainerActivity. Keyboard callbacks,
 * registered in onCreate and removed in onDestroy, hide the logo and scroll the form so its bottom
 * stays above the keyboard.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.melvivik.tell.R;
import com.melvivik.tell.TellApplication;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.keyboard.KeyboardCallbacks;
import com.melvivik.tell.test.TELLTestMgr;
import com.evsara.mdt.logger.Logger;

public class SignInFragment extends AbstractDownloadFragment implements KeyboardCallbacks {

    @BindView(R.id.bottom_view)
    protected View bottomView;

    @BindView(R.id.etAccessCode)
    protected EditText etAccessCode;

    @BindView(R.id.etTestId)
    protected EditText etTestId;

    @BindView(R.id.btnStart)
    protected Button btnStart;

    @BindView(R.id.svSignInForm)
    protected ScrollView scrollView;

    @BindView(R.id.ivLogo)
    protected ImageView ivLogo;

    /**
     * Looked up by tag in prepareView rather than bound, so it may be absent from the layout.
     */
    private TextView tvPrivacy;

    public static final String TAG = "SignInFragmentTag";

    public static SignInFragment newInstance() {
        return new SignInFragment();
    }

    @OnClick(R.id.btnStart)
    protected void onStartClick() {
        Logger.log(2, "Starting startTest");
        // Only the digits reach logging and the download: "123-45-67" becomes "1234567".
        final String formattedAccessCode = etAccessCode.getText().toString().trim();
        final String formattedTestId = etTestId.getText().toString().trim();
        // The PIN is not known before the download, so an empty one is logged here;
        // onDownloadTestFinished logs again with the real PIN.
        Logger.setTestLoggingTokens_testId_pin(this.getDigits(formattedAccessCode), this.getDigits(formattedTestId), "");
        startDownload(this.getDigits(formattedTestId), this.getDigits(formattedAccessCode));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addKeyboardListener(this);
    }

    @Override
    public void onDestroy() {
        removeKeyboardListener(this);
        super.onDestroy();
    }

    @Override
    public void prepareView(View rootView, Bundle savedInstanceState) {
        this.setBackVisible(false);
        final String accessCode = TellApplication.getInstance().getStoredAccessCode();
        etAccessCode.setText(accessCode);
        tvPrivacy = (TextView) rootView.findViewWithTag("tvPrivacy");
        if (tvPrivacy != null) {
            tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Limits both fields to digits and DIVIDER.
        etAccessCode.setKeyListener(DigitsKeyListener.getInstance("0123456789" + DIVIDER));
        etTestId.setKeyListener(DigitsKeyListener.getInstance("0123456789" + DIVIDER));
    }

    @Override
    public void onDownloadTestFinished(String formId) {
        btnStart.setEnabled(true);
        // Saves the raw field text with its dashes; prepareView puts it back into the field on the
        // next visit.
        TellApplication.getInstance().saveAccessCode(etAccessCode.getText().toString());
        final String formattedAccessCode = etAccessCode.getText().toString().trim();
        final String formattedTestId = etTestId.getText().toString().trim();
        Logger.setTestLoggingTokens_testId_pin(this.getDigits(formattedAccessCode), this.getDigits(formattedTestId), TELLTestMgr.getInstance().getCurrentTest().getPin());
        startActivity(new Intent(getActivity(), TestContainerActivity.class));
        // The sign-in activity is finished once the test screen has been started.
        getActivity().finish();
    }

    @Override
    public void onDownloadStarted() {
        super.onDownloadStarted();
        btnStart.setEnabled(false);
    }

    @Override
    public void onDownloadFailed(Exception exception) {
        // A failed download empties both fields and applies the digit-and-dash restriction again
        // before the base class reports the failure.
        etAccessCode.setText("", TextView.BufferType.EDITABLE);
        etTestId.setText("", TextView.BufferType.EDITABLE);
        etAccessCode.setKeyListener(DigitsKeyListener.getInstance("0123456789" + DIVIDER));
        etTestId.setKeyListener(DigitsKeyListener.getInstance("0123456789" + DIVIDER));

        super.onDownloadFailed(exception);
        btnStart.setEnabled(true);
    }

    @Override
    public void onDownloadCancelled() {
        super.onDownloadCancelled();
        btnStart.setEnabled(true);
    }

    @Override
    public void onNoNetwork() {
        super.onNoNetwork();
        btnStart.setEnabled(true);
    }

    private static final char DIVIDER = '-';

    @OnTextChanged(value = {R.id.etAccessCode, R.id.etTestId}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onAccessCodeTextChanged(Editable s) {
        if (!isTextCorrect(s)) {
            s.replace(0, s.length(), addDividers(getDigits(s)));
        }
    }

    @OnEditorAction(R.id.etTestId)
    boolean onDoneAction() {
        onStartClick();
        return true;
    }

    /**
     * Checks only the positions present: indexes 3 and 6 must be dashes and every other index a
     * digit. So "123-45-6" passes, "1234" fails, and empty text passes.
     */
    private boolean isTextCorrect(CharSequence s) {
        boolean result = true;
        for (int i = 0; i < s.length(); i++) {
            final char ch = s.charAt(i);
            if (i == 3 || i == 6) {
                result &= DIVIDER == ch;
            }
            else {
                result &= Character.isDigit(ch);
            }
        }

        return result;
    }

    private String getDigits(CharSequence source) {
        final StringBuilder digits = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            if (Character.isDigit(ch)) {
                digits.append(ch);
            }
        }
        return digits.toString();
    }

    /**
     * Inserts a dash after the 3rd and 5th digit, so "1234567" becomes "123-45-67", matching the
     * positions isTextCorrect expects.
     */
    private String addDividers(String source) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            final char ch = source.charAt(i);
            sb.append(ch);
            if (i == 2 || i == 4) {
                sb.append(DIVIDER);
            }
        }
        return sb.toString();
    }

    @Override
    public void onKeyboardShown(KeyboardView keyboardView) {
        if (isProgressShowing()) {
            final View focussedView = getView().findFocus();
            if (focussedView != null) {
                focussedView.clearFocus();
            }
            this.hideKeyboard();
        }
        this.adjustScrollPosition(keyboardView);
        ivLogo.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onKeyboardHidden(KeyboardView keyboardView) {
        this.ivLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the keyboard's top edge with the bottom of bottomView in screen coordinates. If the
     * keyboard overlaps, the offset is negative and the form scrolls down by its size, bottom
     * padding included. For example, keyboard top 1200, view bottom 1300 and padding 20 give
     * offset -120 and scrollBy(0, 120). Posting runs the scroll on a later turn of the main
     * thread's queue.
     */
    private void adjustScrollPosition(KeyboardView keyboard) {
        final int[] keyLocation = new int[2];
        final int[] bottomLocation = new int[2];
        keyboard.getLocationOnScreen(keyLocation);
        this.bottomView.getLocationOnScreen(bottomLocation);
        final int bottomY = bottomLocation[1] + this.bottomView.getHeight();
        if (keyLocation[1] < bottomY) {
            final int offset = (keyLocation[1] - bottomY - this.bottomView.getPaddingBottom());
            this.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollBy(0, -offset);
                }
            });
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_signin;
    }
}

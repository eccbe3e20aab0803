/*
 * Passcode gate in front of the settings screens. The entered text is compared with AppConfig's
 * settings passcode: a match opens SettingsActivity and finishes the current activity, and a
 * mismatch shows an error dialog whose OK callback clears the input. Submission comes from the
 * submit button or from any editor action on the input. The keyboard listener is added in onCreate
 * and removed in onDestroy, so it scrolls the form above a custom keyboard for the fragment's
 * whole life.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evsara.mdt.config.AppConfig;
import com.melvivik.tell.R;
import com.melvivik.tell.activities.SettingsActivity;
import com.melvivik.tell.dialogs.OkDialogFragment;
import com.melvivik.tell.keyboard.KeyboardCallbacks;

public class SettingsSignInFragment extends AbstractFragment
        implements OkDialogFragment.OkDialogListener, KeyboardCallbacks
{

    public static final String TAG = "SettingsSignInFragmentTag";
    private static final String ERROR_DIALOG_TAG = "ERROR_DIALOG_TAG";

    @BindView(R.id.svSignInForm)
    protected ScrollView scrollView;
    @BindView(R.id.bottom_view)
    protected View bottomView;
    @BindView(R.id.ivLogo)
    protected ImageView ivLogo;

    @BindView(R.id.etTellId)
    EditText etTellId;

    /**
     * Reacts to every editor action regardless of actionId and returns true, consuming the event.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            onSubmitClicked();
            return true;
        }
    };

    public static SettingsSignInFragment newInstance()
    {
        return new SettingsSignInFragment();
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        etTellId.setOnEditorActionListener(onEditorActionListener);

        // Looked up by tag rather than by id, so a layout without a tvPrivacy tag just skips
        // making its links clickable.
        TextView tvPrivacy = (TextView) view.findViewWithTag("tvPrivacy");
        if (tvPrivacy != null)
        {
            tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        }

        setBackVisible(false);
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

    @OnClick(R.id.btnSubmit)
    void onSubmitClicked()
    {
        // An exact, case-sensitive match of the whole input; any extra spaces cause a mismatch.
        if(AppConfig.getInstance().getSettingsPasscode().equals(etTellId.getText().toString()))
        {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
            // Finishing the host activity keeps the sign-in screen off the back stack once the
            // passcode is accepted.
            getActivity().finish();
        }
        else {
            showErrorDialog();
        }
    }

    private void showErrorDialog()
    {
        OkDialogFragment dialog = OkDialogFragment
                .newInstance(R.string.error, R.string.signin_passcode_incorrect, ERROR_DIALOG_TAG,
                        getId());
        dialog.show(getFragmentManager(), ERROR_DIALOG_TAG);
    }

    @Override
    public int getLayoutResourceId()
    {
        return R.layout.fragment_settings_signin;
    }

    @Override
    public void onKeyboardShown(KeyboardView keyboardView) {
        adjustScrollPosition(keyboardView);
    }

    @Override
    public void onKeyboardHidden(KeyboardView keyboardView) {
    }

    private void adjustScrollPosition(KeyboardView keyboardView)
    {
        int[] location = new int[2];
        int[] bottomLoc = new int[2];
        keyboardView.getLocationOnScreen(location);

        bottomView.getLocationOnScreen(bottomLoc);
        // y is the screen position of bottomView's lower edge, and location[1] is the keyboard's
        // top edge. For example, a keyboard top of 1200 and a bottomView at top 1150 with height
        // 100 give y = 1250. With bottom padding 20, the offset is 1200 - 1250 - 20 = -70, so the
        // form scrolls by 70 pixels and the lower edge lands 20 above the keyboard.
        final int y = bottomLoc[1] + bottomView.getHeight();
        if (location[1] < y)
        {
            final int offset = location[1] - y - bottomView.getPaddingBottom();
            // Posted, so the scroll runs later from the view's message queue rather than inside
            // the keyboard callback.
            scrollView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    scrollView.scrollBy(0, -offset);
                }
            });
        }
    }

    @Override
    public void onOkButtonClick(String tag)
    {
        etTellId.setText(null);
    }
}

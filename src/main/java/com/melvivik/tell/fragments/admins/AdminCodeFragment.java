/*
 * Gates the admin flow behind a passcode. The typed text is compared with AppConfig's passcode
 * when submit is clicked or an editor action fires in the field. A match hides the soft keyboard
 * and tells the host to load the next fragment. A mismatch opens an OK dialog, and its callback
 * clears the field for a fresh attempt.
 */
package com.melvivik.tell.fragments.admins;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evsara.mdt.config.AppConfig;
import com.melvivik.tell.R;
import com.melvivik.tell.dialogs.OkDialogFragment;

public class AdminCodeFragment extends AbstractAdminFragment implements OkDialogFragment.OkDialogListener {

  private static final String ERROR_DIALOG_TAG = "ErrorDialogTag";
  public static final String TAG = AdminCodeFragment.class.getSimpleName() + "TAG";

  public static AdminCodeFragment newInstance() {
    return new AdminCodeFragment();
  }

  @BindView(R.id.etAdminPasscode) protected EditText etAdminPasscode;

  @BindView(R.id.btnSubmit) protected Button btnSubmit;

  @OnClick(R.id.btnSubmit) protected void onSubmitClicked() {
    // Exact, case-sensitive String.equals match against the configured passcode.
    if (AppConfig.getInstance().getSettingsPasscode().equals(etAdminPasscode.getText().toString())) {
      InputMethodManager imm =
          (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      // The system keyboard is hidden through the focused view's window token before the screen
      // changes.
      imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
      // keyboardControllerContainer comes from the base class and may be absent, so its own
      // keyboard is hidden only when it is set.
      if (keyboardControllerContainer != null) {
        keyboardControllerContainer.hideKeyboard();
      }
      parent.loadNextFragment();
    } else {
      showErrorDialog();
    }
  }

  private void showErrorDialog() {
    OkDialogFragment dialog =
        OkDialogFragment.newInstance(R.string.error, R.string.signin_passcode_incorrect,
            ERROR_DIALOG_TAG, getId());
    dialog.show(getFragmentManager(), ERROR_DIALOG_TAG);
  }

  @Override
  public void onOkButtonClick(String tag) {
    // Clears the wrong passcode whatever the tag, since this fragment shows only one dialog.
    etAdminPasscode.setText(null);
  }

  private TextView.OnEditorActionListener onEditorActionListener =
      new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          // Any editor action, such as Done, counts as a submit; returning true consumes it so no
          // default action follows.
          onSubmitClicked();
          return true;
        }
      };

  @Override public void prepareView(View view, Bundle savedInstanceState) {
    // super sets parent, which onSubmitClicked needs before a match can load the next fragment.
    super.prepareView(view, savedInstanceState);
    etAdminPasscode.setOnEditorActionListener(onEditorActionListener);
  }

  @Override
  public int getLayoutResourceId() {
    return R.layout.fragment_admin_code;
  }
}

/*
 * Shows a non-cancelable dialog with an optional title, a message and Yes/No buttons that report
 * to a YesNoDialogListener. The newInstance overloads store a title id, either a message resource
 * id or a literal message, and an optional fragment id. onAttach resolves the listener from that
 * id or falls back to the host activity. onCreateDialog rebuilds the content from the arguments.
 * No tag is carried, so the listener callbacks cannot tell two such dialogs apart.
 */
package com.melvivik.tell.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

import com.melvivik.tell.R;

/**
 * Dialog with message and Yes/No buttons
 */
public class YesNoDialogFragment extends DialogFragment {
    private static final String MESSAGE_ID_KEY = "message_id_key";
    private static final String MESSAGE_KEY = "message_key";
    private static final String TITLE_ID_KEY = "title_key";
    private static final String FRAGMENT_ID_KEY = "fragment_id_key";
    /**
     * Resolved in onAttach; both button handlers call it.
     */
    private YesNoDialogListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment with title resource, message resource and fragment id.
     */
    public static YesNoDialogFragment newInstance(@StringRes int titleId, @StringRes int msgId, @Nullable Integer fragmentId) throws IllegalArgumentException {
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_ID_KEY, titleId);
        args.putInt(MESSAGE_ID_KEY, msgId);
        // Leaving the key out when fragmentId is null makes onAttach cast the host activity to the
        // listener instead.
        if (fragmentId != null) {
            args.putInt(FRAGMENT_ID_KEY, fragmentId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment with title resource, message String and fragment id.
     */
    public static YesNoDialogFragment newInstance(@StringRes int titleId, String message, @Nullable Integer fragmentId) throws IllegalArgumentException {
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_ID_KEY, titleId);
        args.putString(MESSAGE_KEY, message);
        if (fragmentId != null) {
            args.putInt(FRAGMENT_ID_KEY, fragmentId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public YesNoDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The lookup uses the fragment manager this dialog belongs to, so the target fragment
            // must live in that same manager.
            if (getArguments().containsKey(FRAGMENT_ID_KEY)) {
                listener = (YesNoDialogFragment.YesNoDialogListener) getFragmentManager().findFragmentById(getArguments().getInt(FRAGMENT_ID_KEY));
            } else {
                listener = (YesNoDialogFragment.YesNoDialogListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment or activity should implement " + YesNoDialogListener.class.getSimpleName());
        }
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A missing int key gives -1, so only a positive id selects a resource. For example, msgId
        // 0 stores 0 and fails the check, and getString(MESSAGE_KEY) then finds no key, so the
        // dialog gets a null message.
        int titleId = getArguments().getInt(TITLE_ID_KEY, -1);
        if (titleId > 0) {
            builder.setTitle(titleId);
        }

        int messageId = getArguments().getInt(MESSAGE_ID_KEY, -1);
        if (messageId > 0) {
            builder.setMessage(messageId);
        } else {
            builder.setMessage(getArguments().getString(MESSAGE_KEY));
        }

        // Positive maps to Yes and negative to No. Neither handler dismisses the dialog itself,
        // because AlertDialog buttons close it after the click.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                listener.onYesButtonClick();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                listener.onNoButtonClick();
            }
        });

        setCancelable(false);

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Together with setCancelable(false), neither the back button nor taps outside the window
        // close the dialog, so it ends through Yes or No.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface YesNoDialogListener {
        void onYesButtonClick();
        void onNoButtonClick();
    }
}

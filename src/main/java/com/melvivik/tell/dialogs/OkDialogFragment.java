/*
 * Shows a generic non-cancelable dialog with an optional title, a message and a single OK button
 * that hands the caller's tag to an OkDialogListener. The two newInstance overloads differ only in
 * whether the message is a string resource id or a literal string. Both pack the title, the tag
 * and an optional fragment id into the arguments. onAttach picks the listener, either the fragment
 * with that id or the host activity. onCreateDialog reads the arguments back and prefers the
 * resource message when one was stored.
 */
package com.melvivik.tell.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import com.melvivik.tell.R;

/**
 * Generic dialog with Ok button
 */
public class OkDialogFragment extends DialogFragment {
    private static final String FRAGMENT_ID_KEY = "fragment_id_key";
    private static final String MESSAGE_ID_KEY = "message_id_key";
    private static final String MESSAGE_KEY = "message_key";
    private static final String TITLE_ID_KEY = "title_key";
    private static final String TAG_KEY = "tag_key";
    private OkDialogListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment OkDialogFragment.
     */
    public static OkDialogFragment newInstance(int title, int message, @Nullable String tag, @Nullable Integer fragmentId) throws IllegalArgumentException {
        OkDialogFragment fragment = new OkDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_ID_KEY, title);
        args.putInt(MESSAGE_ID_KEY, message);
        // The tag may be null; it is passed back unchanged in onOkButtonClick so one listener can
        // tell its dialogs apart.
        args.putString(TAG_KEY, tag);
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
     * @return A new instance of fragment OkDialogFragment.
     */
    public static OkDialogFragment newInstance(int title, String message, @Nullable String tag, @Nullable Integer fragmentId) throws IllegalArgumentException {
        OkDialogFragment fragment = new OkDialogFragment();
        Bundle args = new Bundle();
        args.putInt(TITLE_ID_KEY, title);
        // Only MESSAGE_KEY is set here, so onCreateDialog finds no MESSAGE_ID_KEY and falls back
        // to this string.
        args.putString(MESSAGE_KEY, message);
        args.putString(TAG_KEY, tag);
        if (fragmentId != null) {
            args.putInt(FRAGMENT_ID_KEY, fragmentId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public OkDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Without a fragment id the host activity itself must implement OkDialogListener;
            // otherwise the cast fails and is rethrown below.
            if (getArguments().containsKey(FRAGMENT_ID_KEY)) {
                listener = (OkDialogFragment.OkDialogListener) getFragmentManager().findFragmentById(getArguments().getInt(FRAGMENT_ID_KEY));
            } else {
                listener = (OkDialogFragment.OkDialogListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment or activity should implement " + OkDialogListener.class.getSimpleName());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // A missing key yields -1, and a zero id also fails the check: newInstance(0, ...) stores
        // 0, so setTitle is skipped and the dialog has no title.
        int titleId = getArguments().getInt(TITLE_ID_KEY, -1);
        if (titleId > 0) {
            builder.setTitle(titleId);
        }

        // The int overload stored a positive resource id and takes the first branch. The String
        // overload stored none, so getInt returns the default -1 and the literal string is shown.
        int messageId = getArguments().getInt(MESSAGE_ID_KEY, -1);
        if (messageId > 0) {
            builder.setMessage(messageId);
        } else {
            builder.setMessage(getArguments().getString(MESSAGE_KEY));
        }

        // Final so the anonymous click handler can capture it.
        final String tag = getArguments().getString(TAG_KEY);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                listener.onOkButtonClick(tag);
            }
        });

        setCancelable(false);

        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        // Blocks dismissal by taps outside the window, alongside setCancelable(false) for the back
        // button, so only OK closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface OkDialogListener {
        void onOkButtonClick(String tag);
    }
}

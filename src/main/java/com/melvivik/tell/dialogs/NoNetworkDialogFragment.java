/*
 * Shows a non-cancelable "no network" error dialog whose dismiss and settings buttons report to a
 * NoNetworkDialogListener. newInstance stores an optional fragment id in the arguments. onAttach
 * then resolves the listener as the fragment with that id, or otherwise as the host activity.
 * onCreateDialog wires both buttons to that listener, so onAttach must have run before any click.
 */
package com.melvivik.tell.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.melvivik.tell.R;

public class NoNetworkDialogFragment extends DialogFragment {
    private static final String FRAGMENT_ID_KEY = "fragment_id_key";
    /**
     * Set only in onAttach and called by both button handlers.
     */
    private NoNetworkDialogListener listener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment NoNetworkDialogFragment.
     */
    public static NoNetworkDialogFragment newInstance(Integer fragmentId) throws IllegalArgumentException {
        NoNetworkDialogFragment fragment = new NoNetworkDialogFragment();
        Bundle args = new Bundle();
        // A null id leaves the key absent, which onAttach takes as "use the host activity as
        // listener".
        if (fragmentId != null) {
            args.putInt(FRAGMENT_ID_KEY, fragmentId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public NoNetworkDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            if (getArguments().containsKey(FRAGMENT_ID_KEY)) {
                listener = (NoNetworkDialogFragment.NoNetworkDialogListener) getFragmentManager().findFragmentById(getArguments().getInt(FRAGMENT_ID_KEY));
            } else {
                listener = (NoNetworkDialogFragment.NoNetworkDialogListener) activity;
            }
        } catch (ClassCastException e) {
            // Rethrown with a message naming the interface the host must implement, so a wrong
            // host fails when it attaches instead of when a button is clicked.
            throw new ClassCastException("Fragment or activity should implement " + NoNetworkDialogListener.class.getSimpleName());
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.no_network_message);
        builder.setPositiveButton(R.string.no_network_dismiss, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onDismissClicked();
            }
        });
        builder.setNegativeButton(R.string.no_network_settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onSettingsClicked();
            }
        });
        // With cancel disabled, the back button does not close the dialog, so the user leaves it
        // through one of the two buttons.
        setCancelable(false);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public interface NoNetworkDialogListener {
        void onDismissClicked();
        void onSettingsClicked();
    }
}

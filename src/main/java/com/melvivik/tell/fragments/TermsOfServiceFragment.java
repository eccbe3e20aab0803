/*
 * Reads a plain-text asset named in the fragment arguments and shows it in one TextView, with the
 * screen title also taken from the arguments. newInstance stores the file name and title in the
 * argument bundle. prepareView reads the asset line by line into tvTosContent, and onViewCreated
 * sets the title. The fragment must be built through newInstance, because prepareView throws when
 * the file name argument is missing.
 */
package com.melvivik.tell.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Fragment showing the Terms of Service text content
 */
public class TermsOfServiceFragment extends AbstractFragment {

    public static final String TAG = "TermsOfServiceFragmentTag";
    private static final String LOG_TAG = "TermsOfServiceFragment";
    private static final String TOS_FILE_NAME = "TosFileNameKey";
    private static final String TOS_TITLE = "TosTitleKey";

    @BindView(R.id.tvTosContent)
    protected TextView tvTosContent;

    /**
     * Use this method to create a new instance of this fragment using the
     * provided parameters.
     *
     * @param tosFileName String containing the text file name to load.
     * @param tosTitle    String containing the title of the TOS.
     * @return A new instance of fragment TermsOfServiceFragment.
     */
    public static TermsOfServiceFragment newInstance(String tosFileName, String tosTitle) {
        // The file name must be an asset path, since prepareView opens it through the asset
        // manager. A null title is allowed and is passed to setTitle as it is.
        TermsOfServiceFragment fragment = new TermsOfServiceFragment();
        Bundle args = new Bundle();
        args.putString(TOS_FILE_NAME, tosFileName);
        args.putString(TOS_TITLE, tosTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.terms_of_service;
    }

    @Override
    public void prepareView(View rootView, Bundle bundle) {
        // Fails fast with a clear message instead of reaching the asset open with no name.
        if (getArguments() == null || getArguments().getString(TOS_FILE_NAME) == null) {
            throw new IllegalArgumentException("Missing TOS FileName");
        }

        String fileName = getArguments().getString(TOS_FILE_NAME);

        BufferedReader reader = null;
        StringBuilder content = new StringBuilder();
        try {
            // InputStreamReader with no charset uses the platform default, which on Android is
            // UTF-8.
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line endings, so each line gets a newline back. The text
                // therefore always ends with one trailing newline, and CRLF input such as "a\r\nb"
                // comes out as "a\nb\n".
                content.append(line);
                content.append("\n");
            }
            tvTosContent.setText(content.toString());
        } catch (IOException ioe) {
            // On a missing or unreadable file the error is only logged and the TextView keeps its
            // layout text. Lines read before the failure are not shown.
            Log.e(LOG_TAG, "Failed to load text file.", ioe);
        } finally {
            // reader stays null if open threw, so only a stream that was actually opened is
            // closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {
                    //don't care
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing title argument leaves the title untouched, unlike the file name, which is
        // mandatory.
        if (getArguments() != null) {
            setTitle(getArguments().getString(TOS_TITLE));
        }
    }
}

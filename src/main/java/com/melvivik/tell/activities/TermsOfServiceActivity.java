/*
 * Shows one of two text files, picked by the TOS_FILE int extra, with the matching string resource
 * as its title. Any other value throws IllegalArgumentException while the fragment is being built.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.R;
import com.melvivik.tell.fragments.TermsOfServiceFragment;

public class TermsOfServiceActivity extends AbstractActivity {

    public static final int TOS_GENERAL_ACK = 0;

    public static final int TOS_SUBSCRIBER_AGR = 1;

    public static final String TOS_FILE = "ToSFileKey";

    private static final String TOS_SUBSCRIBER_AGR_FILE = "TELL_Sub_Agreement.txt";

    private static final String TOS_GENERAL_ACK_FILE = "Benchmark_General_Ack.txt";

    @Override
    public Fragment instantiateViewFragment() {
        // A default of -1 matches neither constant, so a missing extra reaches the throwing
        // default branch.
        final int tos = getIntent().getIntExtra(TOS_FILE, -1);

        switch (tos){
            case TOS_GENERAL_ACK:
                return TermsOfServiceFragment.newInstance(TOS_GENERAL_ACK_FILE, getString(R.string.settings_tos_ack));
            case TOS_SUBSCRIBER_AGR:
                return TermsOfServiceFragment.newInstance(TOS_SUBSCRIBER_AGR_FILE, getString(R.string.settings_tos_sub));
            default:
                throw new IllegalArgumentException("Missing TOS File.");
        }
    }

    @Override
    public String getFragmentTag() {
        return "TermsOfServiceFragmentTag";
    }

}

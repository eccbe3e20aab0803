/*
 * Shows the test-done fragment, telling it whether the test was cancelled by hand. That flag is
 * read from the TEST_CANCELLED extra and is false when absent.
 */
package com.melvivik.tell.activities;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.TestDoneFragment;

public class TestDoneActivity extends AbstractActivity {

    /**
     * Kept private, so TestDoneIntent is the only shown way to set it.
     */
    private static final String TEST_CANCELLED = "TEST_CANCELLED";

    @Override
    public Fragment instantiateViewFragment() {
        return TestDoneFragment.newInstance(getIntent().getBooleanExtra(TEST_CANCELLED, false));
    }

    @Override
    public String getFragmentTag() {
        return TestDoneFragment.TAG;
    }

    public static class TestDoneIntent extends Intent {

        /**
         * Sets the cancelled flag and aims the intent at TestDoneActivity.
         */
        public TestDoneIntent(final boolean manuallyCancelled, final Context context) {
            super(context, TestDoneActivity.class);

            putExtra(TEST_CANCELLED, manuallyCancelled);
        }

    }

}

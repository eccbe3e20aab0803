/*
 * Shows a GradeFragment built from the GRADE_KEY and TEST_ID_KEY string extras, which reach the
 * fragment as null when absent. It also tells AbstractActivity that storage changes are critical.
 */
package com.melvivik.tell.activities;

import android.support.v4.app.Fragment;

import com.melvivik.tell.fragments.GradeFragment;

public class GradeActivity extends AbstractActivity {

    public static final String TEST_ID_KEY = "TEST_ID_KEY";

    public static final String GRADE_KEY = "GRADE_KEY";

    @Override
    public Fragment instantiateViewFragment() {
        return GradeFragment.newInstance(getIntent().getStringExtra(GRADE_KEY), getIntent().getStringExtra(TEST_ID_KEY));
    }

    @Override
    public String getFragmentTag() {
        return "GradeFragmentTag";
    }

    @Override
    protected boolean isStorageChangeCritical() {
        return true;
    }

}

/*
 * Shows six grade-band buttons for practice tests. A click looks up a pin in AppConfig's practice
 * pin map, records the band's display name, and passes the pin and access code to startDownload
 * from AbstractDownloadFragment. When the download reports back through onDownloadTestFinished,
 * the recorded name and the returned test id go to GradeActivity. gradeName is the only state
 * carried from the click to that callback, so each handler sets it before starting the download.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.GradeActivity;
import com.evsara.mdt.config.AppConfig;

public class PracticeFragment extends AbstractDownloadFragment
{
    public static final String TAG = "PracticeFragmentTag";
    /**
     * Lookup keys into the practice pin map: the K button uses the first key, each later band uses
     * the next one, and grades 13-15 use the sixth.
     */
    private static final String PRACTICE_1_KEY = "110";
    private static final String PRACTICE_2_KEY = "111";
    private static final String PRACTICE_3_KEY = "112";
    private static final String PRACTICE_4_KEY = "113";
    private static final String PRACTICE_5_KEY = "114";
    private static final String PRACTICE_6_KEY = "115";
    // Access code passed with every practice test download
    private static final String PRACTICE_ACCESS_CODE = "83547007";

    @BindView(R.id.btnGrades12) Button btnGrade12;
    @BindView(R.id.btnGrades35) Button btnGrade35;
    @BindView(R.id.btnGrades68) Button btnGrade68;
    @BindView(R.id.btnGrades912) Button btnGrade912;
    @BindView(R.id.btnGradeK) Button btnGradeK;
    @BindView(R.id.btnGrades1315) Button btnGrades1315;

    /**
     * Display name of the most recently clicked band; a later click overwrites it, so a finished
     * download is labelled with whichever band was clicked last.
     */
    private String gradeName;

    public PracticeFragment() {
    }

    /**
     * Takes no arguments because every per-click value is read from AppConfig and string resources
     * when the click happens.
     */
    public static PracticeFragment newInstance() {
        return new PracticeFragment();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_practice;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.practice_title);
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        setBackVisible(false);
    }

    @OnClick(R.id.btnGradeK)
    void onGradeKClicked()
    {
        String practicePin = AppConfig.getInstance().getPracticePins().get(PRACTICE_1_KEY);
        gradeName = getString(R.string.practice_grade_k);
        startDownload(practicePin, PRACTICE_ACCESS_CODE);
    }

    @OnClick(R.id.btnGrades12)
    void onGrades1_2Clicked()
    {
        String practicePin = AppConfig.getInstance().getPracticePins().get(PRACTICE_2_KEY);
        gradeName = getString(R.string.practice_grades_1_2);
        startDownload(practicePin, PRACTICE_ACCESS_CODE);
    }

    @OnClick(R.id.btnGrades35)
    void onGrades3_5Clicked()
    {
        String practicePin = AppConfig.getInstance().getPracticePins().get(PRACTICE_3_KEY);
        gradeName = getString(R.string.practice_grades_3_5);
        startDownload(practicePin, PRACTICE_ACCESS_CODE);
    }

    @OnClick(R.id.btnGrades68)
    void onGrades6_8Clicked()
    {
        String practicePin = AppConfig.getInstance().getPracticePins().get(PRACTICE_4_KEY);
        gradeName = getString(R.string.practice_grades_6_8);
        startDownload(practicePin, PRACTICE_ACCESS_CODE);
    }

    @OnClick(R.id.btnGrades912)
    void onGrades9_12Clicked()
    {
        String practicePin = AppConfig.getInstance().getPracticePins().get(PRACTICE_5_KEY);
        gradeName = getString(R.string.practice_grades_9_12);
        startDownload(practicePin, PRACTICE_ACCESS_CODE);
    }

    @OnClick(R.id.btnGrades1315)
    void onGrades13_15Clicked()
    {
        String practicePin = AppConfig.getInstance().getPracticePins().get(PRACTICE_6_KEY);
        gradeName = getString(R.string.practice_grades_13_15);
        startDownload(practicePin, PRACTICE_ACCESS_CODE);
    }

    @Override
    public void onDownloadTestFinished(String testId)
    {
        // Extras are passed under the literal keys GRADE_KEY and TEST_ID_KEY, so any reader of
        // this intent has to use the same strings.
        Intent intent = new Intent(getActivity(), GradeActivity.class);
        intent.putExtra("GRADE_KEY", gradeName);
        intent.putExtra("TEST_ID_KEY", testId);
        startActivity(intent);
        overrideInAnimation();
    }
}

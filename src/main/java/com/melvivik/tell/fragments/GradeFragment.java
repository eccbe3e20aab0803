/*
 * Lists the current test's sections and extra test items as numbered tiles in a four-column grid.
 * The grade and test id passed to newInstance are read back in onCreate and used in the title,
 * which shows the practice wording for a dry run and the test wording otherwise. Tapping a tile
 * moves the current execution queue to that number, resets the test instructions, and opens
 * TestContainerActivity. The startingTest flag ignores further taps until the fragment starts
 * again.
 */
package com.melvivik.tell.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.activities.TestContainerActivity;
import com.melvivik.tell.components.adapters.GradeTestAdapter;
import com.melvivik.tell.test.TELLTest;
import com.melvivik.tell.test.TELLTestMgr;
import com.melvivik.tell.test.representation.TELLSection;
import com.melvivik.tell.test.representation.TELLTestRepresentation;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.TestMgr;

import java.util.ArrayList;
import java.util.List;

public class GradeFragment extends AbstractFragment implements GradeTestAdapter.GradeTestClickListener {

    public static final String TAG = "GradeFragmentTag";

    private static final String GRADE_KEY = "GRADE_KEY";
    private static final String TEST_ID_KEY = "TEST_ID_KEY";

    String grade;
    String testId;

    @BindView(R.id.rvTasks)
    RecyclerView rvTasks;

    /**
     * Set by the first tile tap and cleared in onStart, so after returning from the test screen a
     * new tile can be chosen.
     */
    private boolean startingTest = false;

    /**
     * Values are stored in arguments so they survive fragment recreation; onCreate depends on
     * these arguments being present.
     */
    public static Fragment newInstance(String grade, String testId) {
        Fragment fragment = new GradeFragment();
        Bundle args = new Bundle(2);
        args.putString(GRADE_KEY, grade);
        args.putString(TEST_ID_KEY, testId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        grade = getArguments().getString(GRADE_KEY);
        testId = getArguments().getString(TEST_ID_KEY);
    }

    @Override
    public void onStart() {
        super.onStart();
        startingTest = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, which has already bound rvTasks and called prepareView.
        initRecyclerView();
        initGradeTitle();
        initTests();
    }

    private void initRecyclerView() {
        rvTasks.setLayoutManager(new GridLayoutManager(getContext(), 4));
        // getDimension returns pixels as a float; the cast drops any fraction.
        final int spacing = (int) getResources().getDimension(R.dimen.task_item_vertical_spacing);
        rvTasks.addItemDecoration(new SpacesItemDecoration(spacing));
    }

    private void initGradeTitle() {
        // Requires TestMgr's current test to be a TELLTest; any other type throws
        // ClassCastException here.
        final TELLTest tellTest = (TELLTest) TestMgr.getInstance().getCurrentTest();
        final TELLTestRepresentation testRepresentation = tellTest.getTestRepresentation();

        if (testRepresentation.getIsDryRun()) {
            setTitle(getString(R.string.grade_title_practice, grade));
        } else {
            setTitle(getString(R.string.grade_title_test, testId));
        }
    }

    private void initTests() {
        final TELLTest tellTest = (TELLTest) TestMgr.getInstance().getCurrentTest();
        final TELLTestRepresentation testRepresentation = tellTest.getTestRepresentation();

        // Capacity covers only the sections; the list grows for the additional items added after
        // them.
        final List<GradeTestAdapter.GradeTest> gradeTests = new ArrayList<>(testRepresentation.getSections().size());

        for (int i = 0; i < testRepresentation.getSections().size(); i++) {
            final TELLSection tellSection = testRepresentation.getSections().get(i);
            // Tile numbers start at 1, so section index 0 becomes tile 1.
            final GradeTestAdapter.GradeTest gradeTest = new GradeTestAdapter.GradeTest(i + 1, tellSection.getSectionDescription());
            gradeTests.add(gradeTest);
        }

        // Extra items continue the numbering after the sections: with 5 sections and 2 extra
        // items, the pre-increment gives them numbers 6 and 7.
        int startingPoint = testRepresentation.getSections().size();
        for (int i = 0; i < tellTest.getAdditionalTestItemsCount(); i++) {
            final GradeTestAdapter.GradeTest gradeTest = new GradeTestAdapter.GradeTest(++startingPoint, tellTest.getAdditionalTestItems().get(i));
            gradeTests.add(gradeTest);
        }

        final GradeTestAdapter adapter = new GradeTestAdapter(getActivity(), gradeTests, this);
        rvTasks.setAdapter(adapter);
    }

    @Override
    public void onGradeTestClicked(GradeTestAdapter.GradeTest gradeTest) {
        Logger.log(2, "{} selected Test:{}-{} already starting?{}", TAG, gradeTest.getNumber(), gradeTest.getDescription(), startingTest);

        // Blocks a second launch if the user taps again before the test screen appears.
        if (!startingTest) {
            startingTest = true;
            // Passes the tile's 1-based number, so extra items map to numbers beyond the section
            // count.
            TELLTestMgr.getInstance().getCurrentExecutionQueue().jumpToSection(gradeTest.getNumber());
            ((TELLTest) TELLTestMgr.getInstance().getCurrentTest()).getTestInstructions().reset();

            Intent intent = new Intent(getContext(), TestContainerActivity.class);
            intent.putExtra("ShowLoadingKey", true);
            startActivity(intent);
        }
    }

    @Override
    protected void onBackButtonClicked() {
        super.onBackButtonClicked();
        // Runs after the base class has finished the activity, so the exit uses the reverse slide
        // animation.
        overrideOutAnimation();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_grade;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {

    }

    /**
     * Puts half the spacing on every side of each item and as padding on the RecyclerView, so
     * every gap is the full spacing: for spacing 16, halfSpace 8 gives 8+8 between items and 8
     * padding + 8 offset at the edges.
     */
    private static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int halfSpace;

        public SpacesItemDecoration(int space) {
            // Integer division, so an odd spacing of 15 gives halfSpace 7.
            halfSpace = space / 2;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Comparing the left padding means the padding is set once, not again for every item
            // on every layout pass.
            if (parent.getPaddingLeft() != halfSpace) {
                parent.setPadding(halfSpace, halfSpace, halfSpace, halfSpace);
                // Lets items scroll into the padded area instead of being clipped at its edge.
                parent.setClipToPadding(false);
            }

            outRect.top = halfSpace;
            outRect.bottom = halfSpace;
            outRect.left = halfSpace;
            outRect.right = halfSpace;
        }
    }
}

/*
 * A video description test, expressed as a sequence of five steps run by
 * `AbstractVideoAudioTestFragment`. The sequence is: first prompt, video, second prompt, the same
 * video again, third prompt. These overrides give, for each step index, the file to play, the
 * delay before it, and whether it is audio or video. The fragment also supplies the video
 * container, the progress bar, and the answer time taken from the item. A fresh start begins at
 * the first prompt; after recreation, only the pending next action is checked.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemDescribeVideo;

public class DescribeVideoTestFragment extends AbstractVideoAudioTestFragment {

    public static final String TAG = DescribeVideoTestFragment.class.getSimpleName() + "Tag";
    /**
     * Step indexes run from 0 to 4, and `getStepCount` returns 5, so the two must change together.
     */
    private static final int STEP_PROMPT_1 = 0;
    private static final int STEP_VIDEO = 1;
    private static final int STEP_PROMPT_2 = 2;
    private static final int STEP_VIDEO_REPLAY = 3;
    private static final int STEP_PROMPT_3 = 4;
    @BindView(R.id.vVideoContainer)
    LinearLayout vVideoContainer;
    @BindView(R.id.pbVideoProgress)
    ProgressBar videoProgress;
    private TELLItemDescribeVideo item;

    public static DescribeVideoTestFragment newInstance(TELLItem item, int currentItemNumber, int allItemsNumber, boolean shouldInvokeInstructions, boolean isSingleItemTest) {
        DescribeVideoTestFragment fragment = new DescribeVideoTestFragment();
        prepareArguments(item, currentItemNumber, allItemsNumber, shouldInvokeInstructions, isSingleItemTest, fragment);
        return fragment;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        // The item is read before `super.prepareView`, since the base setup may ask for step data.
        item = (TELLItemDescribeVideo) getArguments().getSerializable("ItemKey");
        super.prepareView(view, savedInstanceState);
        setHideVideoAfterPlayback(true);
        setVideoProgressBar(videoProgress);
        if (savedInstanceState == null) {
            nextStep(STEP_PROMPT_1);
        } else {
            checkIfNextClickedIsNeeded();
        }
    }

    @Override
    protected Number getProperItemId(int step) {
        return item.getItemId();
    }

    @Override
    protected String getStepFile(int step) {
        switch (step) {
            case STEP_PROMPT_1:
                return item.getAudioPrompt1Filepath();
            case STEP_VIDEO:
            // Both video steps play the same file.
            case STEP_VIDEO_REPLAY:
                return item.getVideoFilepath();
            case STEP_PROMPT_2:
                return item.getAudioPrompt2Filepath();
            case STEP_PROMPT_3:
                return item.getAudioPrompt3Filepath();
            default:
                return null;
        }
    }

    @Override
    protected int getStepCount() {
        return 5;
    }

    @Override
    protected int getStepDelay(int step) {
        // Audio prompts start after 200 ms, and video steps start immediately.
        switch (step) {
            case STEP_PROMPT_1:
            case STEP_PROMPT_2:
            case STEP_PROMPT_3:
                return 200;
            default:
                return 0;
        }
    }

    @Override
    protected int getStepType(int step) {
        // 1 for video steps, 0 for audio prompts
        switch (step) {
            case STEP_VIDEO:
            case STEP_VIDEO_REPLAY:
                return 1;
            case STEP_PROMPT_1:
            case STEP_PROMPT_2:
            case STEP_PROMPT_3:
                return 0;
            default:
                return 0;
        }
    }

    @Override
    protected int getAnswerDuration() {
        // The answer time comes from the item's post-video timeout, converted to an int.
        return item.getPostVideoTimeout().intValue();
    }

    @NonNull
    @Override
    public ViewGroup getVideoContainer() {
        return vVideoContainer;
    }

    @Override
    protected void onNextStepComplete(int nextStep) {
        // When a video step comes next, the speaker icon is turned off. Prompt steps leave it
        // unchanged.
        switch (nextStep) {
            case STEP_VIDEO:
            case STEP_VIDEO_REPLAY:
                parentFragment.changeSpeakerIconState(false);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_video;
    }
}

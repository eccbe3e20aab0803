/*
 * Runs a listen-watch-explain test item as a sequence of steps on top of the video/audio test base
 * class. Question 0 plays optional instruction audio, the video, a second instruction, the video
 * again and a first prompt. Question 1 plays a single second prompt. The step number passed to
 * nextStep, together with currentQuestion, selects each step's file, type and delay through the
 * getStep* overrides, and onNextStepComplete reacts once a step has finished. When the first
 * prompt starts, the item's image is decoded from its file and shown. Its visibility is saved and
 * restored across re-creation and resume.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemListenWatchExplain;

public class ListenWatchExplainTestFragment extends AbstractVideoAudioTestFragment {

    public static final String TAG = ListenWatchExplainTestFragment.class.getSimpleName() + "Tag";

    /**
     * Bundle key for whether ivPicture was visible when state was saved; onActivityCreated reads
     * it back so the image reappears after re-creation without replaying any step.
     */
    private static final String STATE_IMAGE_SHOWN = "STATE_IMAGE_SHOWN";

    //step numbers
    public static final int STEP_INSTRUCTION   = 0;
    public static final int STEP_VIDEO         = 1;
    public static final int STEP_INSTRUCTION_REPLAY = 2;
    public static final int STEP_VIDEO_REPLAY  = 3;
    public static final int STEP_QUESTION_1    = 4;
    /**
     * Step numbers restart at 0 for each question, so STEP_QUESTION_2 shares the value 0 with
     * STEP_INSTRUCTION; every step lookup below switches on currentQuestion first to tell them
     * apart.
     */
    public static final int STEP_QUESTION_2    = 0;

    @BindView(value = R.id.vVideoContainer)
    ViewGroup vVideoContainer;

    @BindView(value = R.id.pbVideoProgress)
    ProgressBar pbVideoProgress;

    @BindView(value = R.id.ivPicture)
    ImageView ivPicture;

    public static ListenWatchExplainTestFragment newInstance(TELLItem item, int questionPosition, int numOfQuestions, boolean hideForward, boolean hideReplay) {

        ListenWatchExplainTestFragment lwe = new ListenWatchExplainTestFragment();
        prepareArguments(item, questionPosition, numOfQuestions, hideForward, hideReplay, lwe);

        return lwe;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress bar and the hide-after-playback flag are handed to the base class before
        // any step starts, so the first video step already uses them.
        setVideoProgressBar(pbVideoProgress);
        setHideVideoAfterPlayback(true);
        // Only a fresh start begins the step sequence; on re-creation no step is replayed, and the
        // image is put back only if it was showing.
        if (savedInstanceState == null) {
            if (getStepFile(STEP_INSTRUCTION) != null) {
                //if there is instruction, play it
                nextStep(STEP_INSTRUCTION);
            } else {
                //if there is no instruction, play video, then show image
                nextStep(STEP_VIDEO);
            }
        } else if (savedInstanceState.getBoolean(STATE_IMAGE_SHOWN)) {
            displayItemImage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Whenever the picture is already visible on resume, the bitmap is decoded again from the
        // item's file and set anew.
        if (ivPicture.getVisibility() == View.VISIBLE) {
            displayItemImage();
        }
        checkIfNextClickedIsNeeded();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the visibility is saved, not the bitmap; displayItemImage reloads the bitmap from
        // its file path on restore.
        outState.putBoolean(STATE_IMAGE_SHOWN, ivPicture.getVisibility() == View.VISIBLE);
    }

    @Override
    protected
    Number getProperItemId(int questionIndex) {
        // questionIndex indexes the item's answer ID list.
        return itemAsTellItemListenWatchExplain().getAnsitemIDs().get(questionIndex);
    }

    @Override
    protected
    void nextStep(int stepNumber) {
        // The image is shown only when question 0 reaches STEP_QUESTION_1 (value 4), as the first
        // prompt starts; on question 1, step 0 is the second prompt and leaves the image as it is.
        if (currentQuestion == 0) {
            if (stepNumber == STEP_QUESTION_1) {

                displayItemImage();
            }
        }
        // The image is set up before the base class starts the step, so it is already visible
        // while the first prompt's audio file is used.
        super.nextStep(stepNumber);
    }

    private void displayItemImage() {
        // decodeFile returns null when the file cannot be decoded; setImageBitmap then shows no
        // image, yet the view is still made visible.
        Bitmap item_image = BitmapFactory.decodeFile(itemAsTellItemListenWatchExplain().getImageFilepath());
        ivPicture.setImageBitmap(item_image);
        ivPicture.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getAnswerDuration() {
        // Question 1 takes its answer time from getCompQTimeout; question 0 and any other index
        // use the item's max duration, both truncated to int by intValue.
        switch (currentQuestion) {
            case 0:
                return item.getMaxDuration().intValue();
            case 1:
                return itemAsTellItemListenWatchExplain().getCompQTimeout().intValue();
            default:
                return item.getMaxDuration().intValue();
        }
    }

    @Override
    protected int getStepCount() {
        // Question 0 has five steps, 0 to 4: instruction, video, second instruction, video replay
        // and first prompt. Question 1 has one, step 0, the second prompt.
        switch (currentQuestion) {
            case 0:
                return 5;
            case 1:
                return 1;
        }
        // Any other question index has no steps.
        return 0;
    }

    @Override
    protected int getStepType(int stepNumber) {
        // Type 1 marks the two steps whose file is the video; every other step, including both
        // prompts and any unmatched step, is type 0.
        switch (currentQuestion) {
            case 0:
                switch (stepNumber) {
                    case STEP_INSTRUCTION:
                        return 0;
                    case STEP_VIDEO:
                        return 1;
                    case STEP_INSTRUCTION_REPLAY:
                        return 0;
                    case STEP_VIDEO_REPLAY:
                        return 1;
                    case STEP_QUESTION_1:
                        return 0;
                }
                break;
            case 1:
                switch (stepNumber) {
                    case STEP_QUESTION_2:
                        return 0;
                }
                break;
        }
        return 0;
    }

    @Override
    protected String getStepFile(int stepNumber) {
        // Both video steps return the same video path, so the replay plays that file a second
        // time.
        switch (currentQuestion) {
            case 0:
                switch (stepNumber) {
                case STEP_INSTRUCTION:
                    return itemAsTellItemListenWatchExplain().getAudioInstructions1Filepath();
                case STEP_VIDEO:
                    return itemAsTellItemListenWatchExplain().getVideoFilepath();
                case STEP_INSTRUCTION_REPLAY:
                    return itemAsTellItemListenWatchExplain().getAudioInstructions2Filepath();
                case STEP_VIDEO_REPLAY:
                    return itemAsTellItemListenWatchExplain().getVideoFilepath();
                case STEP_QUESTION_1:
                    return itemAsTellItemListenWatchExplain().getAudioPrompt1Filepath();
                }
                break;
            case 1:
                switch (stepNumber) {
                    case STEP_QUESTION_2:
                        return itemAsTellItemListenWatchExplain().getAudioPrompt2Filepath();
                }
                break;
        }

        // null means the step has no file; onActivityCreated and getStepDelay treat a null
        // instruction file as starting directly at STEP_VIDEO, and any unmatched question or step
        // also gets null.
        return null;
    }

    @Override
    protected int getStepDelay(int stepNumber) {
        switch (currentQuestion) {
            case 0:
                switch (stepNumber) {
                    case STEP_INSTRUCTION:
                        return 500;
                    case STEP_VIDEO:
                        // Without instruction audio the video is the first step and starts with
                        // delay 0; after an instruction it waits 1000. For example, an item with
                        // no first instruction file gets 0 here.
                        return getStepFile(STEP_INSTRUCTION) == null ? 0 : 1000;
                    case STEP_QUESTION_1:
                        return 1000;
                }
                break;
            case 1:
                switch (stepNumber) {
                    case STEP_QUESTION_2:
                        return 1000;
                }
                break;
        }

        // STEP_INSTRUCTION_REPLAY, STEP_VIDEO_REPLAY and any unmatched step get no delay.
        return 0;
    }

    @Override
    protected void onNextStepComplete(int completedStepNumber) {
        // Each completed video step, first play or replay, calls changeSpeakerIconState(true) on
        // the parent; the audio steps do not.
        if (completedStepNumber == STEP_VIDEO || completedStepNumber == STEP_VIDEO_REPLAY) {
            parentFragment.changeSpeakerIconState(true);
        }
    }

    @Override
    protected boolean isRecordingConcurrent() {
        return false;
    }

    @NonNull
    @Override
    public ViewGroup getVideoContainer() {
        return vVideoContainer;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_image_video;
    }

    protected TELLItemListenWatchExplain itemAsTellItemListenWatchExplain() {
        // The inherited item is cast to TELLItemListenWatchExplain; an item of another type makes
        // this throw ClassCastException.
        return (TELLItemListenWatchExplain) item;
    }
}

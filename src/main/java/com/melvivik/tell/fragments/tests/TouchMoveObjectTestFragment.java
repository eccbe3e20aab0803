/*
 * Runs a touch-or-move test item driven by audio prompts. Each question plays its own audio file
 * over a shared interactive image. Questions below the touch-response count are answered by
 * tapping and recorded in a TELLTouchResponse; later ones are answered by dragging and recorded in
 * a TELLTrackPathResponse, both tagged with the answer ID at currentQuestion. Moving to the next
 * question means playing its prompt; if that happens in the background, a saved flag holds it
 * until onResume.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.view.View;

import com.melvivik.tell.R;
import com.melvivik.tell.components.DraggableImageView;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemTouchMoveObject;
import com.melvivik.tell.test.response.TELLTouchResponse;
import com.melvivik.tell.test.response.TELLTrackPathResponse;

import java.util.ArrayList;
import java.util.Calendar;

public class TouchMoveObjectTestFragment extends AbstractTouchMoveTestFragment {

    public static final String TAG = TouchMoveObjectTestFragment.class.getSimpleName() + "Tag";

    /**
     * Bundle key for playAudio, so a held prompt survives recreation.
     */
    protected static final String PLAY_AUDIO = "PLAY_AUDIO";

    private TELLItemTouchMoveObject item;

    /**
     * Set when the next question arrives while inBackground; onResume clears it and plays the
     * prompt.
     */
    private boolean playAudio = false;

    public static TouchMoveObjectTestFragment newInstance(TELLItem item, int sectionIndex, int itemPosition, boolean isBreak, boolean backFromBreak) {
        TouchMoveObjectTestFragment fragment = new TouchMoveObjectTestFragment();
        prepareArguments(item, sectionIndex, itemPosition, isBreak, backFromBreak, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_touchmove;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        super.prepareView(view, savedInstanceState);
        if (savedInstanceState != null) {
            // The held flag is restored before anything else, so onResume can play a prompt that
            // was pending when the state was saved.
            playAudio = savedInstanceState.getBoolean(PLAY_AUDIO);
        }
        // The item is read after super.prepareView, so the base setup runs while this field is
        // still null on a new instance.
        item = (TELLItemTouchMoveObject) getArguments().getSerializable("ItemKey");

        // The number of audio prompts bounds the questions; with 4 prompts, currentQuestion 4
        // skips loading and only checks the Next button.
        if (isCorrectCurrentQuestion()) {
            // The first prompt is the audio for currentQuestion, and the number of expected
            // answers is touch plus move.
            loadAndSetupTest(item.getInteractiveImage().getBgndImageFilepath(), item.getAudioPromptFilepaths().get(currentQuestion),
                    item.getInteractiveImage().getInteractiveElements(),
                    item.getTouchResponses().intValue() + item.getMoveResponses().intValue(),
                    savedInstanceState != null);
        } else {
            checkIfNextClickedIsNeeded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playAudio) {
            // The flag is cleared before playing, so a later resume does not replay the prompt.
            playAudio = false;
            playNextAudio();
        }
    }

    @Override
    protected void prepareItemResponse() {
        prepareItemResponse = true;
        // With a touch count of 1, question 0 is a tap and every later question is a drag.
        if (isTouchResponse()) {
            // Set on click
            enableImagesClick();
            initCurrentTouchResponse();
        } else {
            // Set object draggable
            enableImagesDrag();
            initCurrentPathResponse();
        }
    }

    protected void enableImagesClick() {
        if (imageViews != null) {
            for (DraggableImageView view : imageViews) {
                view.makeClickable();
            }
        }
    }

    protected void enableImagesDrag() {
        if (imageViews != null) {
            for (DraggableImageView view : imageViews) {
                view.makeDraggable();
            }
        }
    }

    /**
     * Replaces any earlier touch record with a fresh one for currentQuestion, with an empty touch
     * list and the current time as its start.
     */
    protected void initCurrentTouchResponse() {
        currentTouchResponse = new TELLTouchResponse();
        currentTouchResponse.setGroupId(item.getGroupId());
        currentTouchResponse.setItemId(item.getAnsitemIDs().get(currentQuestion));
        currentTouchResponse.setBackgroundImageFilename(item.getInteractiveImage().getBgndImageFilepath());
        currentTouchResponse.setTouchDataArray(new ArrayList<>());
        currentTouchResponse.setStartDate(Calendar.getInstance().getTime());
    }

    /**
     * Same as the touch record but for drag paths, and without a background filename.
     */
    protected void initCurrentPathResponse() {
        currentPathResponse = new TELLTrackPathResponse();
        currentPathResponse.setGroupId(item.getGroupId());
        currentPathResponse.setItemId(item.getAnsitemIDs().get(currentQuestion));
        currentPathResponse.setObjectsPaths(new ArrayList<>());
        currentPathResponse.setStartDate(Calendar.getInstance().getTime());
    }

    @Override
    protected void initResponse() {
        if (isTouchResponse()) {
            initCurrentTouchResponse();
        } else {
            initCurrentPathResponse();
        }
    }

    @Override
    protected boolean isTouchResponse() {
        // Questions are ordered with touch first and move after, so an index below the touch count
        // means touch.
        return currentQuestion < item.getTouchResponses().intValue();
    }

    @Override
    protected void performNextQuestionActions() {
        if (!inBackground) {
            // Unlike the read-touch fragment, moving on here only plays the next prompt, with no
            // delay and no prompt image.
            playNextAudio();
        } else {
            playAudio = true;
        }
    }

    @Override
    protected void performSectionCloseActions() {
        // Disable all touches
        for (DraggableImageView view : imageViews) {
            // After the section closes, each image stops reacting to taps and drags.
            view.disableAllEvents();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PLAY_AUDIO, playAudio);
    }

    @Override
    protected Number getProperItemId() {
        // Uses currentQuestion - 1, so currentQuestion must already have moved past the answered
        // question and be at least 1.
        return item.getAnsitemIDs().get(currentQuestion - 1);
    }

    private void playNextAudio() {
        // Plays the prompt for the already advanced currentQuestion, without the delay argument
        // used elsewhere.
        playAudioFile(item.getAudioPromptFilepaths().get(currentQuestion));
    }

    private boolean isCorrectCurrentQuestion() {
        return currentQuestion < item.getAudioPromptFilepaths().size();
    }
}

/*
 * Runs a read-then-answer test item. Each question shows an image prompt decoded from a file path,
 * and the student answers on an interactive image that the base class loads. Questions whose index
 * is below the item's touch-response count are answered by tapping and recorded as a
 * TELLTouchResponse; later questions are answered by dragging and recorded as a
 * TELLTrackPathResponse. The inherited currentQuestion indexes both the prompt list and the answer
 * ID list. When the base class moves to the next question while the fragment is in the background,
 * the switch is held in a saved flag and run from onResume.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.DraggableImageView;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemReadTouchMove;
import com.melvivik.tell.test.response.TELLTouchResponse;
import com.melvivik.tell.test.response.TELLTrackPathResponse;

import java.util.ArrayList;
import java.util.Calendar;

public class ReadTouchMoveTestFragment extends AbstractTouchMoveTestFragment {

    public static final String TAG = ReadTouchMoveTestFragment.class.getSimpleName() + "Tag";

    /**
     * Bundle key for playNextSection, so a held question switch survives recreation of the
     * fragment.
     */
    protected static final String PLAY_NEXT_SECTION = "PLAY_NEXT_SECTION";

    private TELLItemReadTouchMove item;

    /**
     * Set when performNextQuestionActions runs while inBackground; onResume clears it and then
     * runs prepareNextSection.
     */
    private boolean playNextSection;

    @BindView(R.id.ivTestPrompt)
    protected ImageView ivTestPrompt;

    /**
     * Only the first prompt, decoded in prepareView, is kept here; prompts decoded later in
     * prepareNextSection are not stored.
     */
    private Bitmap testPromptBitmap;

    public static ReadTouchMoveTestFragment newInstance(TELLItem item, int sectionIndex, int itemPosition, boolean isBreak, boolean backFromBreak) {
        ReadTouchMoveTestFragment fragment = new ReadTouchMoveTestFragment();
        prepareArguments(item, sectionIndex, itemPosition, isBreak, backFromBreak, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_readtouch;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        super.prepareView(view, savedInstanceState);
        // The held flag is restored first, so onResume can replay a switch that was pending when
        // the state was saved.
        if (savedInstanceState != null) {
            playNextSection = savedInstanceState.getBoolean(PLAY_NEXT_SECTION);
        }
        // The item is read only after super.prepareView, so on a new instance this field is still
        // null while the base setup runs.
        item = (TELLItemReadTouchMove) getArguments().getSerializable("ItemKey");

        // When currentQuestion has passed the last prompt (three prompts and currentQuestion 3,
        // for example), no test is loaded and only the Next-button check runs.
        if (isCorrectCurrentQuestion()) {
            testPromptBitmap = BitmapFactory.decodeFile(item.getTextPrompts().get(currentQuestion));
            ivTestPrompt.setImageBitmap(testPromptBitmap);

            // The number of expected answers is touch plus move, so 2 touch and 1 move gives 3;
            // the last argument tells the loader whether this is a restore.
            loadAndSetupTest(item.getInteractiveImage().getBgndImageFilepath(), item.getAudioInstructionPrompt(),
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
        if (playNextSection) {
            // The flag is cleared before prepareNextSection, so a later resume does not switch
            // again.
            playNextSection = false;
            prepareNextSection();
        }
    }

    @Override
    protected void prepareItemResponse() {
        prepareItemResponse = true;
        // With a touch count of 2, questions 0 and 1 make the images clickable and start a touch
        // record, and question 2 onward makes them draggable and starts a path record.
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

    @Override
    public void onDestroy() {
        if (testPromptBitmap != null) {
            testPromptBitmap = null;
        }
        super.onDestroy();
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
        // While inBackground is set, the switch waits in playNextSection until onResume.
        if (!inBackground) {
            prepareNextSection();
        } else {
            playNextSection = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PLAY_NEXT_SECTION, playNextSection);
    }

    @Override
    protected void performSectionCloseActions() {
        // Disable all touches
        if (imageViews != null) {
            // After the section closes, each image stops reacting to taps and drags.
            for (DraggableImageView view : imageViews) {
                view.disableAllEvents();
            }

        }
    }

    @Override
    protected Number getProperItemId() {
        // Uses currentQuestion - 1, so currentQuestion must already have moved past the answered
        // question and be at least 1.
        return item.getAnsitemIDs().get(currentQuestion - 1);
    }

    @Override
    protected void prepareNextSection() {
        // Stays true during the 1200 ms delay and is cleared when the delayed task starts.
        prepareNextSectionPending = true;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareNextSectionPending = false;
                // Decodes the prompt for the already advanced currentQuestion; this bitmap is not
                // stored in testPromptBitmap.
                ivTestPrompt.setImageBitmap(BitmapFactory.decodeFile(item.getTextPrompts().get(currentQuestion)));

                prepareItemResponse();
                // Turns the Next button back on and resets the parent's timer to the item's
                // maximum duration for the new question.
                parentFragment.changeNextButtonState(true);
                parentFragment.changeTimerValue(item.getMaxDuration().intValue());
            }
        }, 1200L);
    }

    private boolean isCorrectCurrentQuestion() {
        return currentQuestion < item.getTextPrompts().size();
    }
}

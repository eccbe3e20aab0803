/*
 * Shows the item picture and plays the audio prompt, then the instruction, then the prompt a
 * second time, and then records a spoken answer. setCurrentAudioType tags what is playing (0
 * prompt, 1 instruction, 2 finished), and onPlaybackCompleted uses that tag to choose the next
 * sound. promptReplay makes the instruction play only once. On restore only that flag is reloaded
 * and checkIfNextClickedIsNeeded is called; no audio is restarted.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemActBySpeaking;

public class ActBySpeakingTestFragment extends AbstractAudioTestFragment {
    public static final String TAG = ActBySpeakingTestFragment.class.getSimpleName() + "Tag";
    public static final String REPLAY_AUDIO_PROMPT = "REPLAY_AUDIO_PROMPT";
    /**
     * True until the instruction has played once; it is saved so recreation does not repeat the
     * instruction.
     */
    private boolean promptReplay = true;
    private TELLItemActBySpeaking item;

    @BindView(R.id.ivPicture)
    protected ImageView ivPicture;

    public static ActBySpeakingTestFragment newInstance(TELLItem item, int currentQuestion, int numberOfQuestions, boolean dryRun, boolean forResume) {
        ActBySpeakingTestFragment fragment = new ActBySpeakingTestFragment();
        prepareArguments(item, currentQuestion, numberOfQuestions, dryRun, forResume, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_image;
    }

    @Override
    public void prepareView(View rootView, @Nullable Bundle savedInstanceState) {
        item = (TELLItemActBySpeaking) getArguments().getSerializable("ItemKey");

        super.prepareView(rootView, savedInstanceState);

        if (savedInstanceState == null) {
            setCurrentAudioType(0);
            playAudioFile(item.getAudioPromptFilepath(), 1000);
        } else {
            promptReplay = savedInstanceState.getBoolean(REPLAY_AUDIO_PROMPT);
            checkIfNextClickedIsNeeded();
        }

        // The picture is set on both fresh and restored views.
        ivPicture.setImageBitmap(BitmapFactory.decodeFile(item.getImageFilepath()));
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putBoolean(REPLAY_AUDIO_PROMPT, promptReplay);
    }

    @Override
    protected Number getProperItemId(int item) {
        // The argument is ignored, so every question yields the item's own id.
        return this.item.getItemId();
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // Trace: prompt ends (type 0, flag true), then the instruction plays (type 1). Instruction
        // ends, so the prompt replays (type 0). Prompt ends with the flag false, so type 2 is set
        // and completion is posted; the default branch then records and returns true.
        switch (getCurrentAudioType()) {
            case 0:
                // prompt finished: play the instruction once, then continue to the response
                if (promptReplay) {
                    promptReplay = false;
                    setCurrentAudioType(1);
                    playAudioFile(item.getAudioInstructionFilePath(), 1000);
                } else {
                    setCurrentAudioType(2);
                    postAudioPlaybackCompleted();
                }
                break;
            case 1:
                // instruction finished: replay the prompt
                setCurrentAudioType(0);
                playAudioFile(item.getAudioPromptFilepath(), 1000);
                break;
            default:
                recordAudioResponse();
                return true;
        }

        return false;
    }
}

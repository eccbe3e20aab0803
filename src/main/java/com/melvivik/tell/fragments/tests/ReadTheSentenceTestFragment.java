/*
 * Shows a sentence that stays disabled and dimmed while an audio prompt plays, then enables it and
 * records an audio response. getCurrentAudioType tracks the step: 0 marks the prompt, after which
 * onPlaybackCompleted switches to 2 and enables the text, and a completion of any other type
 * starts recording. The text's enabled state and the replay flag go into the saved state so a
 * restored fragment shows the text as it was.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemReadTheSentence;
import com.melvivik.tell.utils.FontCache;

public class ReadTheSentenceTestFragment extends AbstractAudioTestFragment {

    private static final String TAG = ReadTheSentenceTestFragment.class.getSimpleName() + "Tag";

    private static final String REPLAY_AUDIO_PROMPT = "REPLAY_AUDIO_PROMPT";
    private static final String TEXT_STATE_IS_ENABLED = "TEXT_STATE_IS_ENABLED";

    private boolean promptReplay = false;
    /**
     * Mirrors the last enableText call so the saved state can restore the text's colour.
     */
    private boolean textStateIsEnabled = false;
    private TELLItemReadTheSentence item;

    @BindView(R.id.tvText)
    protected TextView tvText;

    public static ReadTheSentenceTestFragment newInstance(TELLItem item, int numOfQuestions, int questionNumber, boolean readOnly, boolean playInstruction) {
        ReadTheSentenceTestFragment fragment = new ReadTheSentenceTestFragment();
        prepareArguments(item, numOfQuestions, questionNumber, readOnly, playInstruction, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_text;
    }

    @Override
    public void prepareView(View view, Bundle savedInstance) {
        item = (TELLItemReadTheSentence) getArguments().getSerializable("ItemKey");
        super.prepareView(view, savedInstance);
        // Fresh start: audio type 0 marks the prompt, which is passed to playAudioFile with 1000.
        if (savedInstance == null) {
            setCurrentAudioType(0);
            playAudioFile(item.getAudioPromptFilepath(), 1000);
        } else {
            promptReplay = savedInstance.getBoolean(REPLAY_AUDIO_PROMPT);
            textStateIsEnabled = savedInstance.getBoolean(TEXT_STATE_IS_ENABLED);
        }
        if (savedInstance != null) {
            checkIfNextClickedIsNeeded();
        }
        Typeface typeface = FontCache.getInstance().get("Textbook");
        tvText.setTypeface(typeface);
        tvText.setText(item.getReadSentenceText());
        // On a fresh start textStateIsEnabled is false, so the sentence stays dimmed until the
        // prompt ends.
        enableText(textStateIsEnabled);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REPLAY_AUDIO_PROMPT, promptReplay);
        outState.putBoolean(TEXT_STATE_IS_ENABLED, textStateIsEnabled);
    }

    /**
     * Every question maps to the same item id; the argument is not used.
     */
    @Override
    protected Number getProperItemId(int noOfQuestionVideo) {
        return item.getItemId();
    }

    @Override
    protected boolean onPlaybackCompleted() {
        switch (getCurrentAudioType()) {
            // item prompt finished: switch to recording the answer
            case 0:
                if (promptReplay) {
                    promptReplay = false;
                }
                // Type 2 makes the next completion fall to default and start recording.
                setCurrentAudioType(2);
                postAudioPlaybackCompleted();
                enableText(true);
                return false;
            default:
                recordAudioResponse();
                return true;
        }
    }

    /**
     * Sets the enabled state and the matching colour, and keeps the flag for onSaveInstanceState.
     */
    private void enableText(boolean enable) {
        tvText.setEnabled(enable);
        textStateIsEnabled = enable;
        if (enable) {
            tvText.setTextColor(ContextCompat.getColor(getContext(), R.color.read_the_sentence_enabled_text_color));
        } else {
            tvText.setTextColor(ContextCompat.getColor(getContext(), R.color.read_the_sentence_disabled_text_color));
        }
    }

}

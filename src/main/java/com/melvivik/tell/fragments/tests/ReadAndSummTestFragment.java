/*
 * Runs a two-section reading test: the user reads a passage and writes a summary of it, then
 * answers a comprehension question while the passage is shown again. playCount counts finished
 * audio prompts and selects the section, 1 for the summary and 2 for the question, which drives
 * the timeout, the item id and which of the two responses is filled. After the first prompt,
 * either a timer marker or the user confirming a dialog opened from fakeView hides the passage and
 * switches to writing. performNextQuestionActions plays the second prompt and shows the question
 * views, deferring this to onResume while in the background. Visibility, enabled flags, texts and
 * playCount go into the saved state so restoreQuestionState can rebuild whichever phase was
 * active.
 */
package com.melvivik.tell.fragments.tests;

import android.inputmethodservice.KeyboardView;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.dialogs.YesNoDialogFragment;
import com.melvivik.tell.keyboard.KeyboardCallbacks;
import com.melvivik.tell.keyboard.WidgetUtils;
import com.melvivik.tell.test.customobjects.TELLPlainTextResponse;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemReadAnsSumm;
import com.evsara.mdt.test.responses.Response;

import java.util.Date;

/**
 * Implements KeyboardCallbacks to shrink the summary field and scroll view around the on-screen
 * keyboard, and YesNoDialogListener to receive the ready-to-write dialog's answers.
 */
public class ReadAndSummTestFragment extends AbstractPlainTextTestFragment implements KeyboardCallbacks, YesNoDialogFragment.YesNoDialogListener {

    public static final String TAG = ReadAndSummTestFragment.class.getSimpleName() + "Tag";

    private static final String YES_NO_DIALOG = "YES_NO_DIALOG";

    private static final String KEY_PLAY_COUNT = "KEY_PLAY_COUNT";
    private static final String KEY_DIALOG_YES_PRESSED = "KEY_DIALOG_YES_PRESSED";
    private static final String KEY_PASSAGE_VISIBLE = "KEY_PASSAGE_VISIBLE";
    private static final String KEY_SUMMARY_VISIBLE = "KEY_SUMMARY_VISIBLE";
    private static final String KEY_SUMMARY = "KEY_SUMMARY";
    private static final String KEY_ANSWER_VISIBLE = "KEY_ANSWER_VISIBLE";
    private static final String KEY_ANSWER = "KEY_ANSWER";
    private static final String KEY_ANSWER_ENABLED = "KEY_ANSWER_ENABLED";
    private static final String KEY_PLAY_INSTRUCTIONS = "KEY_PLAY_INSTRUCTIONS";
    /**
     * Subtracted from getAnswerDuration when the timer marker is set after the first prompt, in
     * the same units; a max duration of 600 puts the marker at 420.
     */
    private static final int TIME_FOR_READING = 180;

    /**
     * Becomes true once the user confirms the dialog or dismisses the OK dialog, so
     * onTimerMarkerReached does not switch to writing a second time; saved under
     * KEY_DIALOG_YES_PRESSED.
     */
    private boolean readyForWriteSummary;
    private TELLItemReadAnsSumm item;
    private TELLPlainTextResponse summResponse;
    private TELLPlainTextResponse compResponse;
    /**
     * Set when the next section is requested while inBackground; onResume clears it and starts the
     * second section.
     */
    private boolean playNextSection;
    /**
     * Id of the view that had focus when the keyboard appeared; onResume refocuses it only when
     * the id is above zero.
     */
    private int focusedEditTextId;

    @BindView(R.id.svMainScroll)
    ScrollView svMainScroll;
    @BindView(R.id.tvPassage)
    TextView tvPassage;
    @BindView(R.id.etSummary)
    EditText etSummary;
    @BindView(R.id.tvQuestion)
    TextView tvQuestion;
    @BindView(R.id.vSeparator)
    View vSeparator;
    @BindView(R.id.etAnswer)
    EditText etAnswer;
    /**
     * Tap target that opens the ready-to-write dialog; hidden once writing is enabled.
     */
    @BindView(R.id.fakeView)
    View fakeView;

    /**
     * Number of finished prompts, incremented only in prepareFields: 0 before the first prompt
     * ends, 1 in the summary section, 2 in the question section.
     */
    private int playCount = 0;

    public static ReadAndSummTestFragment newInstance(TELLItem item, int numOfQuestions, int questionNumber, boolean readOnly, boolean playInstruction) {
        ReadAndSummTestFragment fragment = new ReadAndSummTestFragment();
        prepareArguments(item, numOfQuestions, questionNumber, readOnly, playInstruction, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_read_and_summ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Paired with removeKeyboardListener in onDestroyView so the callbacks do not outlive this
        // view.
        addKeyboardListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        removeKeyboardListener(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onKeyboardShown sets focusEditTextOnRestore and onKeyboardHidden clears it, so the field
        // gets focus back, with the caret after its last character, only if the keyboard was up.
        if (focusEditTextOnRestore && focusedEditTextId > 0 && getView() != null) {
            View view = getView().findViewById(focusedEditTextId);
            if (view instanceof EditText) {
                EditText et = (EditText) view;
                et.requestFocus();
                et.setSelection(et.getText().length());
            }
        }
        // Runs the second section that performNextQuestionActions postponed while the fragment was
        // in the background.
        if (playNextSection) {
            playNextSection = false;
            prepareSecondSection();
        }
    }

    @Override
    public void prepareView(View view, Bundle savedInstance) {
        // prepareMainViews runs before any restore because it resets the views to the reading
        // layout and creates both responses, which the restore steps then adjust.
        item = (TELLItemReadAnsSumm) getArguments().getSerializable("ItemKey");
        prepareMainViews();
        if (savedInstance != null) {
            playCount = savedInstance.getInt(KEY_PLAY_COUNT);
            // With playCount 0 no prompt had finished, so neither the dialog flag nor the section
            // state is restored.
            if (playCount > 0) {
                readyForWriteSummary = savedInstance.getBoolean(KEY_DIALOG_YES_PRESSED);
                restoreQuestionState(savedInstance);
            }
        } else {
            prepareAudioQuestions();
        }

        if (savedInstance != null) {
            checkIfNextClickedIsNeeded();
        }
    }

    /**
     * Picks the phase from the saved flags: summary and passage visible means reading, summary
     * visible without the passage means writing, answer visible means the question section, and
     * anything else restarts the first prompt.
     */
    private void restoreQuestionState(Bundle savedInstance) {
        playInstruction = savedInstance.getBoolean(KEY_PLAY_INSTRUCTIONS, false);
        if (savedInstance.getBoolean(KEY_SUMMARY_VISIBLE, false)) {
            if (savedInstance.getBoolean(KEY_PASSAGE_VISIBLE)) {
                tvPassage.setEnabled(true);
                etSummary.setEnabled(true);
            } else {
                String summary = savedInstance.getString(KEY_SUMMARY, "");
                // enableWritingSummary hides the passage and fakeView before the saved summary
                // text is put back.
                enableWritingSummary();
                etSummary.setText(summary);
                etSummary.setEnabled(true);
            }
        } else if (savedInstance.getBoolean(KEY_ANSWER_VISIBLE, false)) {
            // Moves currentQuestion forward so getProperItemId, which reads index currentQuestion
            // - 1, picks the question's id; only the views are rebuilt and the second prompt is
            // not replayed.
            currentQuestion++;
            prepareSecondQuestViews();
            String answer = savedInstance.getString(KEY_ANSWER, "");
            etAnswer.setEnabled(savedInstance.getBoolean(KEY_ANSWER_ENABLED));
            // The passage takes the answer's enabled flag, since prepareFields enables both when
            // the second prompt finishes.
            tvPassage.setEnabled(savedInstance.getBoolean(KEY_ANSWER_ENABLED));
            etAnswer.setText(answer);
            tvQuestion.setVisibility(View.VISIBLE);
            tvPassage.setVisibility(View.VISIBLE);
            // Hiding fakeView stops taps from opening the summary dialog in this section.
            fakeView.setVisibility(View.GONE);
        } else {
            prepareAudioQuestions();
        }
    }

    /**
     * Indexes 0 and 1 of getAnsitemIDs are the summary and question ids, so the item needs at
     * least two of them.
     */
    private void prepareMainViews() {
        tvPassage.setText(item.getPassageText());
        tvQuestion.setText(item.getQuestionText());
        tvPassage.setVisibility(View.VISIBLE);
        tvQuestion.setVisibility(View.GONE);
        vSeparator.setVisibility(View.GONE);
        etAnswer.setVisibility(View.GONE);

        summResponse = new TELLPlainTextResponse();
        summResponse.setItemId(item.getAnsitemIDs().get(0));
        summResponse.setGroupId(item.getGroupId());

        compResponse = new TELLPlainTextResponse();
        compResponse.setItemId(item.getAnsitemIDs().get(1));
        compResponse.setGroupId(item.getGroupId());
    }

    private void prepareAudioQuestions() {
        // Without an instruction or a first prompt file, after 200 ms it runs prepareFields and
        // postAudioPlaybackCompleted as if the prompt had finished; otherwise the prompt plays and
        // onCompletion or onMarkerReached then calls prepareFields.
        if (!playInstruction || item.getAudioPrompt1Filepath() == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    prepareFields();
                    postAudioPlaybackCompleted();
                }
            }, 200);
        } else {
            playAudioFile(item.getAudioPrompt1Filepath(), 1500);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after super, so the texts from this fragment's own saved state are what end up in
        // the fields.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            etAnswer.setText(savedInstanceState.getString(KEY_ANSWER));
            etSummary.setText(savedInstanceState.getString(KEY_SUMMARY));
        }
    }

    /**
     * Both end-of-playback callbacks raise playCount through prepareFields before the base class
     * handles the event.
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        prepareFields();
        super.onCompletion(mp);
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        prepareFields();
        super.onMarkerReached(track);
    }

    /**
     * First finished prompt: playCount goes 0 to 1, the summary is enabled and the marker set;
     * second: 1 to 2 and the answer is enabled. tvPassage is enabled in both cases.
     */
    private void prepareFields() {
        playCount++;
        tvPassage.setEnabled(true);
        if (playCount == 1) {
            etSummary.setEnabled(true);
            // getAnswerDuration already sees playCount 1 here, so the marker is getMaxDuration
            // minus TIME_FOR_READING.
            setTimerMarker(getAnswerDuration() - TIME_FOR_READING);
        } else {
            etAnswer.setEnabled(true);
        }
    }

    /**
     * currentQuestion 1 yields the summary id at index 0 and 2 yields the question id at index 1.
     */
    @Override
    protected Number getProperItemId() {
        return item.getAnsitemIDs().get(currentQuestion - 1);
    }

    @OnClick(R.id.fakeView)
    public void onSummaryClicked() {
        // Ignores taps before the first prompt has enabled the summary field, or when the passage
        // has no text.
        if (!etSummary.isEnabled() || TextUtils.isEmpty(tvPassage.getText())) {
            return;
        }

        showYesNoDialog();
    }

    /**
     * Shrinks the fields to fit above the keyboard and records the focused view for onResume; the
     * summary caret is shown only while the keyboard is up.
     */
    @Override
    public void onKeyboardShown(KeyboardView keyboardView) {
        resizeEditText(keyboardView);
        focusEditTextOnRestore = true;
        if (getActivity().getWindow().getCurrentFocus() != null) {
            focusedEditTextId = getActivity().getWindow().getCurrentFocus().getId();
        }
        etSummary.setCursorVisible(true);
    }

    @Override
    public void onKeyboardHidden(KeyboardView keyboardView) {
        restoreEditText();
        focusEditTextOnRestore = false;
        restoreScrollView();
        etSummary.setCursorVisible(false);
    }

    /**
     * Cuts each view's height by how far its bottom reaches below the keyboard top: keyboard top
     * 1200 and summary bottom 1300 with height 500 gives 400. Views ending above the keyboard keep
     * their height.
     */
    private void resizeEditText(KeyboardView keyboardView) {
        int[] keyboardLocation = WidgetUtils.getLocationOnScreen(keyboardView);
        int[] etLocation = WidgetUtils.getLocationOnScreen(etSummary);
        int[] scrollViewLocation = WidgetUtils.getLocationOnScreen(svMainScroll);
        int keyboardTop = keyboardLocation[1];
        int etBottom = etLocation[1] + etSummary.getHeight();
        int scrollBottom = scrollViewLocation[1] + svMainScroll.getHeight();
        if (etBottom > keyboardTop) {
            ViewGroup.LayoutParams layoutParams = etSummary.getLayoutParams();
            layoutParams.height = etSummary.getHeight() - (etBottom - keyboardTop);
            etSummary.setLayoutParams(layoutParams);
        }
        if (scrollBottom > keyboardTop) {
            ViewGroup.LayoutParams layoutParams = svMainScroll.getLayoutParams();
            layoutParams.height = svMainScroll.getHeight() - (scrollBottom - keyboardTop);
            svMainScroll.setLayoutParams(layoutParams);
        }
    }

    /**
     * Resets the height to MATCH_PARENT, undoing resizeEditText; restoreScrollView does the same
     * for the scroll view.
     */
    private void restoreEditText() {
        ViewGroup.LayoutParams layoutParams = etSummary.getLayoutParams();
        layoutParams.height = ScrollView.LayoutParams.MATCH_PARENT;
        etSummary.setLayoutParams(layoutParams);
    }

    private void restoreScrollView() {
        ViewGroup.LayoutParams layoutParams = svMainScroll.getLayoutParams();
        layoutParams.height = ScrollView.LayoutParams.MATCH_PARENT;
        svMainScroll.setLayoutParams(layoutParams);
    }

    /**
     * The answer comes back through onYesButtonClick or onNoButtonClick; the tag names the dialog
     * in the fragment manager.
     */
    private void showYesNoDialog() {
        YesNoDialogFragment.newInstance(-1, R.string.read_and_summ_ready_write, getId())
                .show(getFragmentManager(), YES_NO_DIALOG);
    }

    /**
     * Blocks finalizing while the passage is still shown in the summary section unless the Next
     * button was clicked, and shows an OK dialog instead.
     */
    @Override
    public boolean canFinalizeQuestion(boolean isButtonNextClicked) {
        if (!isButtonNextClicked && playCount == 1 && tvPassage.getVisibility() == View.VISIBLE) {
            showOkDialog(-1, R.string.read_and_summ_write_summary);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Confirming marks the user ready, so the timer marker does not run enableWritingSummary
     * again.
     */
    @Override
    public void onYesButtonClick() {
        readyForWriteSummary = true;
        enableWritingSummary();
    }

    @Override
    public void onNoButtonClick() {
        // not needed
    }

    /**
     * Treated the same as a yes: marks the user ready and switches to writing.
     */
    @Override
    public void onOkButtonClick(String tag) {
        readyForWriteSummary = true;
        enableWritingSummary();
    }

    /**
     * playCount picks the response: 1 stores the summary text, any other value the answer text,
     * each with the reason and end time; the finished field is disabled and the keyboard hidden.
     */
    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason reason) {
        if (playCount == 1) {
            summResponse.setCompletionReason(reason);
            summResponse.setEndDate(new Date());
            summResponse.setFinalText(etSummary.getText().toString());
            etSummary.setEnabled(false);
        } else {
            compResponse.setCompletionReason(reason);
            compResponse.setEndDate(new Date());
            compResponse.setFinalText(etAnswer.getText().toString());
            etAnswer.setEnabled(false);
        }
        hideKeyboard();
    }

    @Override
    protected void addResponse(Response.CompletionReason reason) {
        // playCount decides which section's response is added, as in performFinalizeQuestionActions.
        responses.add(playCount == 1 ? summResponse : compResponse);
    }

    /**
     * Returns null; the typed text reaches the responses in performFinalizeQuestionActions.
     */
    @Override
    protected String getFinalTextForResponse() {
        return null;
    }

    /**
     * Starts the second section at once, or defers it to onResume through playNextSection while
     * inBackground.
     */
    @Override
    protected void performNextQuestionActions() {
        if (!inBackground) {
            prepareSecondSection();
        } else {
            playNextSection = true;
        }
    }

    /**
     * Reading time is over: switches to writing unless the user already chose to.
     */
    @Override
    public void onTimerMarkerReached() {
        if (!readyForWriteSummary) {
            enableWritingSummary();
        }
    }

    private void enableWritingSummary() {
        fakeView.setVisibility(View.GONE);
        tvPassage.setVisibility(View.GONE);
        // Clearing focus first makes requestFocus a real focus change even when the field already
        // had focus.
        etSummary.clearFocus();
        etSummary.requestFocus();
    }

    /**
     * playCount 2 uses the question timeout; 0 and 1 use the max duration.
     */
    @Override
    protected int getAnswerDuration() {
        if (playCount == 2) {
            return item.getCompQTimeout().intValue();
        } else {
            return item.getMaxDuration().intValue();
        }
    }

    private void prepareSecondSection() {
        // Completion of this second prompt reaches prepareFields, raising playCount to 2 and
        // enabling the answer.
        playAudioFile(item.getAudioPrompt2Filepath(), 1500);
        prepareSecondQuestViews();
    }

    /**
     * The passage is shown again but disabled until the second prompt ends, and the summary field
     * is hidden.
     */
    private void prepareSecondQuestViews() {
        tvQuestion.setVisibility(View.VISIBLE);
        vSeparator.setVisibility(View.VISIBLE);
        tvPassage.setVisibility(View.VISIBLE);
        tvPassage.setEnabled(false);
        etSummary.setVisibility(View.GONE);
        etAnswer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys are read back by prepareView, restoreQuestionState and onViewStateRestored.
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PLAY_COUNT, playCount);
        outState.putString(KEY_SUMMARY, etSummary.getText().toString());
        outState.putString(KEY_ANSWER, etAnswer.getText().toString());
        outState.putBoolean(KEY_SUMMARY_VISIBLE, etSummary.getVisibility() == View.VISIBLE);
        outState.putBoolean(KEY_ANSWER_VISIBLE, etAnswer.getVisibility() == View.VISIBLE);
        outState.putBoolean(KEY_PASSAGE_VISIBLE, tvPassage.getVisibility() == View.VISIBLE);
        outState.putBoolean(KEY_ANSWER_ENABLED, etAnswer.isEnabled());
        outState.putBoolean(KEY_PLAY_INSTRUCTIONS, playInstruction);
        outState.putBoolean(KEY_DIALOG_YES_PRESSED, readyForWriteSummary);
    }

}

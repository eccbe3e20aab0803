/*
 * Runs a find-the-error test. The item's sentence is split into words and punctuation, and each
 * token is shown as a tappable text view in a container. A view's child index, stored as its tag,
 * is the position used by the click listener, by selection state and by the saved state. fakeView
 * is visible while the prompt plays and again on finalization, and either end-of-audio callback
 * hides it. The text of the last selected word is the answer given to the response, and the
 * selected positions and playback state are saved across recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Color;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.ShadowAnimTextView;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemFindErrors;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.List;

public class FindErrorsTestFragment extends AbstractPlainTextTestFragment {

    public static final String TAG = FindErrorsTestFragment.class.getSimpleName() + "Tag";
    private static final String KEY_SELECTED_WORDS_POSITIONS = "KEY_SELECTED_WORDS_POSITIONS";

    private TELLItemFindErrors item;
    private List<Integer> selectedWordsPositions = new ArrayList<>();
    private List<String> specialSigns = new ArrayList<String>();
    private static final String KEY_SELECTED_WORD_VALUE = "KEY_SELECTED_WORD_VALUE";
    private View.OnClickListener onWordClickListener;

    @BindView(R.id.vSentenceContainer)
    ViewGroup vSentenceContainer;
    @BindView(R.id.fakeView)
    View fakeView;

    TextView tvSelected;

    public FindErrorsTestFragment() {

        // Each sign becomes its own token in splitSentence, and its view is marked unselectable.
        specialSigns.add("?");
        specialSigns.add("!");
        specialSigns.add(";");
        specialSigns.add(",");
        specialSigns.add(".");
        specialSigns.add("-");
        onWordClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                ShadowAnimTextView view = (ShadowAnimTextView) v;
                // A click on an already selected or unselectable word does nothing, so clicks
                // never deselect. Without multiple touches, earlier selections are cleared first:
                // selecting 5 after 2 leaves only [5]. With multiple touches, positions accumulate
                // as [2, 5].
                if (!selectedWordsPositions.contains(position) && view.isSelectable()) {
                    if (!item.isAllowMultipleTouches()) {
                        for (Integer pos : selectedWordsPositions) {
                            setSelected(pos, false);
                        }

                        selectedWordsPositions.clear();
                    }

                    setSelected(position, true);

                    selectedWordsPositions.add(position);
                }
            }
        };
    }

    public static FindErrorsTestFragment newInstance(TELLItem item, int questionNumber, int fnsNumber, boolean finish, boolean audioInstruction) {

        FindErrorsTestFragment fragment = new FindErrorsTestFragment();

        prepareArguments(item, questionNumber, fnsNumber, finish, audioInstruction, fragment);

        return fragment;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {

        item = (TELLItemFindErrors) getArguments().getSerializable("ItemKey");

        // The views are rebuilt from the sentence on every creation, so restoreSelectionState can
        // find them by position.
        setupWords();

        // The assignment inside the condition also restores playbackCompleted. Only a restore made
        // after the prompt ended hides fakeView and reapplies the selection. A fresh start plays
        // the prompt with fakeView shown.
        if (savedInstanceState != null && (playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false))) {
            fakeView.setVisibility(View.GONE);
            restoreSelectionState(savedInstanceState);
            checkIfNextClickedIsNeeded();
        }
        else if (savedInstanceState == null) {
            playInstruction();
            fakeView.setVisibility(View.VISIBLE);
        }
    }

    private void restoreSelectionState(Bundle savedInstanceState) {
        // The selected views are found again by their saved positions; the last selected one
        // becomes tvSelected.
        selectedWordsPositions = savedInstanceState.getIntegerArrayList(KEY_SELECTED_WORDS_POSITIONS);

        int childrenCount = vSentenceContainer.getChildCount();
        for (int i = 0; i < childrenCount; i++) {
            View child = vSentenceContainer.getChildAt(i);
            if (child instanceof ShadowAnimTextView) {
                ShadowAnimTextView tvChild = ((ShadowAnimTextView) child);
                // Selectability is recomputed from each view's text, which marks punctuation
                // unselectable again.
                tvChild.setSelectable(!specialSigns.contains(tvChild.getText().toString()));
                if (selectedWordsPositions.contains(i)) {
                    tvChild.select(false);
                }
            }
        }
        if (!selectedWordsPositions.isEmpty()) {
            int last = selectedWordsPositions.get(selectedWordsPositions.size() - 1);
            // A saved position beyond the last child is skipped instead of being read from the
            // container.
            if (last < childrenCount) {
                tvSelected = (ShadowAnimTextView) vSentenceContainer.getChildAt(last);
            }
        }

    }

    private void setupWords() {
        addWords(splitSentence(item.getSentenceText()));
    }

    private void playInstruction() {
        // With no prompt file, or with the inherited playInstruction flag off, completion is
        // posted after 200 instead of playing audio.
        if (item.getAudioPromptFilepath() != null && playInstruction) {
            playAudioFile(item.getAudioPromptFilepath(), 1000L);
        } else {
            postAudioPlaybackCompleted(200L);
        }
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    protected String getFinalTextForResponse() {
        // With multiple touches allowed, only the most recently selected word is returned; with no
        // selection, an empty string is returned.
        if (tvSelected != null) {
            return tvSelected.getText().toString();
        }
        else {
            return "";
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        super.onCompletion(mp);

        // Both end-of-audio callbacks hide fakeView and set playbackCompleted, which
        // onSaveInstanceState stores.
        fakeView.setVisibility(View.GONE);

        playbackCompleted = true;
    }

    @Override
    public void onMarkerReached(AudioTrack track) {
        super.onMarkerReached(track);

        fakeView.setVisibility(View.GONE);

        playbackCompleted = true;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_find_errors;
    }

    private void addWords(List<String> words) {
        // One view is appended per token, so a token's index equals its child index only when the
        // container starts with no children.
        int padding = (int) getResources().getDimension(R.dimen.find_errors_text_padding);
        for (int it = 0; it < words.size(); it++) {

            String text = words.get(it);

            boolean isSpecialSign = specialSigns.contains(text);

            ShadowAnimTextView tvText = new ShadowAnimTextView(getContext());

            // The tag holds the word position used by the click listener
            tvText.setTag(it);
            tvText.setText(text);
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.find_errors_text_size));
            tvText.setTypeface(FontCache.getInstance().get("Textbook"));
            tvText.setTextColor(Color.BLACK);
            tvText.setOnClickListener(onWordClickListener);
            tvText.setSelectable(!isSpecialSign);

            // Punctuation gets no left padding, so it sits directly against the word before it.
            if (!isSpecialSign) {
                tvText.setPadding(padding, 0, 0, 0);
            }

            vSentenceContainer.addView(tvText);
        }
    }

    private void setSelected(int position, boolean isSelected) {
        // Positions past the last child are ignored. tvSelected is updated on every call,
        // deselection included, so in the click listener it ends on the newly selected view.
        if (position >= vSentenceContainer.getChildCount())
            return;
        ShadowAnimTextView tv = ((ShadowAnimTextView) vSentenceContainer.getChildAt(position));
        if (isSelected) {
            tv.select(true);
         }
        else {
                tv.deselect();
        }

        tvSelected = tv;
    }

    /**
     * Example: "Hi, you." gives ["Hi", ",", "you", "."]; empty tokens are never added.
     */
    private List<String> splitSentence(String sentence) {

        List<String> elems = new ArrayList<>();
        String currentString = "";

        for (int it = 0; it < sentence.length(); it++) {

            char character = sentence.charAt(it);

            // A space ends the current token without adding one, and repeated spaces add nothing
            // because empty tokens are skipped.
            if (character == ' ') {
                if (!TextUtils.isEmpty(currentString)) {
                    elems.add(currentString);
                }
                currentString = "";
            } else if (specialSigns.contains(String.valueOf(character))) {
                if (!TextUtils.isEmpty(currentString)) {
                    elems.add(currentString);
                }
                elems.add(String.valueOf(character));
                currentString = "";
            } else {
                currentString += character;
            }
        }

        // Adds the last word when the sentence does not end with a space or a sign.
        if (!TextUtils.isEmpty(currentString)) {
            elems.add(currentString);
        }

        return elems;
    }

    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
        // fakeView is shown again on finalization, as it was while the prompt played.
        fakeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);
        // The list is copied into an ArrayList because putIntegerArrayList requires one. These
        // keys are written before the superclass saves its own state.
        outState.putIntegerArrayList(KEY_SELECTED_WORDS_POSITIONS, new ArrayList<>(selectedWordsPositions));
        if (tvSelected != null) {
            outState.putString(KEY_SELECTED_WORD_VALUE, tvSelected.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }
}

/*
 * Shows a comma-separated word set as a row of text views, plays an audio prompt, and once
 * playback completes makes the words black and clickable so one can be picked. The picked word's
 * text becomes the response text. prepareView builds the views, then either restores the selection
 * or starts the prompt. finalizeQuestion locks the words. The selection and playbackCompleted are
 * saved in the bundle.
 */
package com.melvivik.tell.fragments.tests;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.ShadowAnimTextView;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemLetterSoundCorrespondence;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.List;

public class LetterSoundCorrespondenceTestFragment extends AbstractPlainTextTestFragment implements View.OnClickListener {

    public static final String TAG = LetterSoundCorrespondenceTestFragment.class.getSimpleName() + "Tag";
    private static final String KEY_SELECTED_WORD_VALUE = "KEY_SELECTED_WORD_VALUE";
    @BindView(R.id.llWordsContainer)
    LinearLayout llWordsContainer;

    private TELLItemLetterSoundCorrespondence item;
    private List<ShadowAnimTextView> wordsViews;
    /**
     * Null until a word is clicked or restored; getFinalTextForResponse then returns an empty
     * string.
     */
    private ShadowAnimTextView selectedWord;

    public LetterSoundCorrespondenceTestFragment() {
    }

    public static LetterSoundCorrespondenceTestFragment newInstance(TELLItem item, int question, int total,
                                                                    boolean isFirstQuestion, boolean isLastQuestion) {
        LetterSoundCorrespondenceTestFragment testFragment = new LetterSoundCorrespondenceTestFragment();
        prepareArguments(item, question, total, isFirstQuestion, isLastQuestion, testFragment);
        return testFragment;
    }

    @Override
    public void prepareView(View contentView, Bundle savedInstanceState) {
        this.item = (TELLItemLetterSoundCorrespondence) getArguments().getSerializable("ItemKey");

        setupWords();

        // The assignment inside the condition restores playbackCompleted as a side effect. Saved
        // and completed: words are re-enabled and the saved word reselected. Saved but not
        // completed: nothing runs, so words stay inactive and the prompt is not replayed. No saved
        // state: the prompt plays.
        if (null != savedInstanceState && (playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false))) {
            String selected = savedInstanceState.getString(KEY_SELECTED_WORD_VALUE, null);
            highlightWords(selected, true);
            checkIfNextClickedIsNeeded();
        } else if (null == savedInstanceState) {
            playAudioFile(item.getAudioPromptFilepath(), 1000);
        }
    }

    private void setupWords() {
        // Entries are split on commas and trimmed, so "cat, b ,dog" yields "cat", "b" and "dog".
        String[] words = item.getWordSet().split(",");
        wordsViews = new ArrayList<>(words.length);
        String word;

        Resources r = getResources();

        int wordInterMargin = r.getDimensionPixelSize(R.dimen.test_read_letter_sounc_correspondence_interword);
        Typeface defaultFont = FontCache.getInstance().get("Textbook");
        Typeface boldFont = FontCache.getInstance().get("HelveticaTextbookBold");
        // Despite its name, this holds the inactive text colour, which stays until highlightWords
        // sets black.
        int emptyFontSize = ContextCompat.getColor(getContext(),R.color.test_read_words_inactive);
        float fontSize = getResources().getDimension(R.dimen.test_read_letter_sounc_correspondence);
        int size = words.length;
        ShadowAnimTextView wordView;
        LinearLayout.LayoutParams layoutParams;
        for (int i = 0; i < size; i++) {
            word = words[i].trim();

            wordView = new ShadowAnimTextView(getContext());
            wordView.setGravity(Gravity.CENTER);
            wordView.setTypeface(defaultFont);
            wordView.setHighlightTypeface(boldFont);
            wordView.setTextColor(emptyFontSize);
            wordView.setSingleLine();
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fontSize);
            wordView.setShadowRadius(25.0f);
            wordView.setSelectable(true);
            wordView.select(false);

            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            // Single-character entries are padded to " b " and followed by a triple gap; the last
            // view never gets a right margin.
            if (word.length() > 1) {
                wordView.setText(word);
                if (i < size - 1) {
                    layoutParams.rightMargin = wordInterMargin;
                }
            } else {
                word = " " + word + " ";
                wordView.setText(word);
                if (i < size - 1) {
                    layoutParams.rightMargin = wordInterMargin * 3;
                }
            }

            wordView.setLayoutParams(layoutParams);
            llWordsContainer.addView(wordView);
            wordsViews.add(wordView);
        }

        // After the first layout, each view's width is fixed at its measured width and the view is
        // deselected; the listener then removes itself so this runs once.
        llWordsContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        for (ShadowAnimTextView view : wordsViews) {
                            view.setWidth(view.getMeasuredWidth());
                            view.deselect();
                        }

                        if (Build.VERSION.SDK_INT < 16) {
                            //noinspection deprecation
                            llWordsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            llWordsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    protected String getFinalTextForResponse() {
        String word = "";

        if (null != selectedWord) {
            word = selectedWord.getText().toString();
        }
        return word;
    }

    /**
     * Keeps a single selection: the previous word is deselected before the clicked one is
     * selected.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof ShadowAnimTextView) {
            ShadowAnimTextView clickedWord = (ShadowAnimTextView) v;

            if (selectedWord != null) {
                selectedWord.deselect();
            }

            clickedWord.select(true);
            selectedWord = clickedWord;
        }
    }

    /**
     * Enables the words without preselecting any and records completion, which onSaveInstanceState
     * persists.
     */
    @Override
    protected boolean onPlaybackCompleted() {
        highlightWords(null, false);
        playbackCompleted = true;
        return true;
    }

    /**
     * After the base class finalizes, the listeners are removed so the answer can no longer
     * change.
     */
    @Override
    public void finalizeQuestion(Response.CompletionReason reason) {
        super.finalizeQuestion(reason);
        disableWords();
    }

    /**
     * Turns every word black and clickable. The saved value is matched case-insensitively against
     * the view text, padding included, since both come from getText. A restore passes showStatic
     * true, so the matched word gets select(false).
     */
    private void highlightWords(String valueToSelect, boolean showStatic) {
        for (ShadowAnimTextView wordView : wordsViews) {
            wordView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            wordView.setOnClickListener(this);
            wordView.setSelectable(true);

            if (null != valueToSelect && wordView.getText()
                    .toString()
                    .equalsIgnoreCase(valueToSelect)) {
                wordView.select(!showStatic);
                selectedWord = wordView;
            }
        }
    }

    private void disableWords() {
        for (ShadowAnimTextView wordView : wordsViews) {
            wordView.setOnClickListener(null);
            wordView.setSelectable(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The word is stored only if its view reports selected; playbackCompleted is always stored
        // under the key prepareView reads.
        if (null != selectedWord && selectedWord.isSelected()) {
            outState.putString(KEY_SELECTED_WORD_VALUE, selectedWord.getText()
                    .toString());
        }
        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);

        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_pick_letter_test;
    }
}

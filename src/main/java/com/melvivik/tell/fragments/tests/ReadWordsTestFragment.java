/*
 * Runs a read-words test item. The item's word set is split on spaces into one grey TextView per
 * word, and an audio prompt plays. When playback ends, the words turn black and the base class
 * records a spoken answer. wordsEnabled records whether the words are black, so a recreated
 * fragment can restore that look and recheck the Next button.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemReadWords;
import com.melvivik.tell.utils.FontCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReadWordsTestFragment extends AbstractAudioTestFragment {

    public static final String TAG = ReadWordsTestFragment.class.getSimpleName() + "Tag";

    /**
     * Bundle key under which wordsEnabled is saved and read back.
     */
    public static final String WORDS_ENABLED = "TEXT_ENABLED";

    private TELLItemReadWords item;
    private List<TextView> wordsViews;
    private boolean wordsEnabled;
    @BindView(R.id.llWordsContainer)
    protected LinearLayout llWordsContainer;

    public static ReadWordsTestFragment newInstance(TELLItem item, int sectionIndex, int itemPosition, boolean isBreak, boolean backFromBreak) {
        ReadWordsTestFragment fragment = new ReadWordsTestFragment();
        prepareArguments(item, sectionIndex, itemPosition, isBreak, backFromBreak, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_read_words;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        // The item is read before super.prepareView, so the field is already set while the base
        // setup runs.
        item = (TELLItemReadWords) getArguments().getSerializable("ItemKey");

        super.prepareView(view, savedInstanceState);

        placeWords();

        if (savedInstanceState == null) {
            // The prompt plays only on a fresh start, with a delay argument of 1500; after a
            // restore it is not replayed.
            playAudioFile(item.getAudioPromptFilepath(), 1500);
        } else {
            // The assignment inside the condition restores wordsEnabled, which placeWords has just
            // reset to false, and the words are darkened only when it was saved as true.
            if (wordsEnabled = savedInstanceState.getBoolean(WORDS_ENABLED)) {
                highlightWords();
            }

        }

        if (savedInstanceState != null) {
            // On a restore, the check runs whether or not the words were highlighted.
            checkIfNextClickedIsNeeded();
        }
    }

    @Override
    protected boolean isRecordingConcurrent() {
        // Recording starts only after the prompt playback has completed.
        return false;
    }

    @Override
    protected Number getProperItemId(int sectionSize) {
        // sectionSize is ignored because the item carries a single ID.
        return item.getItemId();
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // The start time is stamped when the prompt ends, so timing counts from when the words
        // turn black rather than from the prompt start.
        response.setStartDate(Calendar.getInstance().getTime());
        highlightWords();
        recordAudioResponse();

        return true;
    }

    private void placeWords() {
        // Splits on single spaces, so "cat dog" gives two views, a doubled space gives an empty
        // view between words, and an empty word set gives one empty view.
        String[] words = item.getWordSet().split(" ");
        wordsViews = new ArrayList<>(words.length);

        Typeface teacherFont = FontCache.getInstance().get("Textbook");
        int color = ContextCompat.getColor(getContext(), R.color.test_read_words_inactive);
        float textSize = getResources().getDimension(R.dimen.test_read_words_text);

        for (String word : words) {
            TextView tvWord = new TextView(getContext());
            // A weight of 1 on each view shares the container's space equally among the words.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            tvWord.setLayoutParams(layoutParams);
            tvWord.setGravity(Gravity.CENTER);
            tvWord.setTypeface(teacherFont);
            tvWord.setTextColor(color);
            tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvWord.setText(word);

            llWordsContainer.addView(tvWord);
            wordsViews.add(tvWord);
        }

        // Newly placed words start grey and not enabled.
        wordsEnabled = false;
    }

    private void highlightWords() {
        // Highlight the words.
        for (TextView wordView : wordsViews) {
            // Every word view turns black, whatever its current colour.
            wordView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        wordsEnabled = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(WORDS_ENABLED, wordsEnabled);
    }
}

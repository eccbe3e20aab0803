/*
 * Runs a recognize-letter test item. The item's letter string is split on spaces into one grey
 * TextView per letter, and an audio prompt plays. When playback ends, the letters turn black and
 * the base class records a spoken answer. lettersHighlighted is saved, so a recreated fragment can
 * restore the black letters and, only in that case, recheck the Next button.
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
import com.melvivik.tell.test.items.TELLItemRecognizeLetter;
import com.melvivik.tell.utils.FontCache;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecognizeLetterTestFragment extends AbstractAudioTestFragment {

    public static final String TAG = RecognizeLetterTestFragment.class.getSimpleName() + "Tag";

    /**
     * Bundle key under which lettersHighlighted is saved and read back.
     */
    public static final String LETTERS_HIGHLIGHTED = "LETTERS_HIGHLIGHTED";

    private TELLItemRecognizeLetter item;
    private List<TextView> letterViews;
    private boolean lettersHighlighted = false;

    @BindView(R.id.llWordsContainer)
    protected LinearLayout llWordsContainer;

    public static RecognizeLetterTestFragment newInstance(TELLItem item, int sectionIndex, int itemPosition, boolean isBreak, boolean backFromBreak) {
        RecognizeLetterTestFragment fragment = new RecognizeLetterTestFragment();
        prepareArguments(item, sectionIndex, itemPosition, isBreak, backFromBreak, fragment);
        return fragment;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_recognize_letters;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        // The item is read before super.prepareView, so the field is set while the base setup
        // runs.
        item = (TELLItemRecognizeLetter) getArguments().getSerializable("ItemKey");

        super.prepareView(view, savedInstanceState);

        placeLetters();

        if (savedInstanceState == null) {
            // The prompt plays only on a fresh start, with a delay argument of 1200; a restore
            // does not replay it.
            playAudioFile(item.getAudioPromptFilepath(), 1200);
        } else {
            // After a restore, the Next-button check runs only if the letters were already
            // highlighted; the read-words fragment runs that check on every restore.
            if (savedInstanceState.getBoolean(LETTERS_HIGHLIGHTED)) {
                highlightLetters();
                checkIfNextClickedIsNeeded();
            }
        }
    }

    @Override
    protected Number getProperItemId(int sectionSize) {
        // sectionSize is ignored because the item carries a single ID.
        return item.getItemId();
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // The start time is stamped when the prompt ends, the moment the letters turn black.
        response.setStartDate(Calendar.getInstance().getTime());
        highlightLetters();
        recordAudioResponse();

        return true;
    }

    private void placeLetters() {
        // Splits on single spaces, so "b d p" gives three views; an empty string gives one empty
        // view.
        String[] letters = item.getLetter().split(" ");
        letterViews = new ArrayList<>(letters.length);

        Typeface teacherFont = FontCache.getInstance().get("Textbook");
        int color = ContextCompat.getColor(getContext(), R.color.test_read_words_inactive);
        float textSize = getResources().getDimension(R.dimen.test_recognize_letters_text);

        for (String letter : letters) {
            TextView tvWord = new TextView(getContext());
            // A weight of 1 on each view shares the container's space equally among the letters.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1);
            tvWord.setLayoutParams(layoutParams);
            tvWord.setGravity(Gravity.CENTER);
            tvWord.setTypeface(teacherFont);
            tvWord.setTextColor(color);
            tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tvWord.setText(letter);

            llWordsContainer.addView(tvWord);
            letterViews.add(tvWord);
        }
    }

    private void highlightLetters() {
        // Highlight the letters.
        for (TextView wordView : letterViews) {
            // Every letter view turns black, and the flag is set for saving.
            wordView.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        lettersHighlighted = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(LETTERS_HIGHLIGHTED, lettersHighlighted);
    }
}

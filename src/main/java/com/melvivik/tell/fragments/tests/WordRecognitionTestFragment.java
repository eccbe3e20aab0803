/*
 * Shows a word-recognition item as a grid of word cards built from the item's comma-separated word
 * set. It plays the audio prompt, and only after playback completes are the cards made clickable.
 * A click deselects every card and selects the clicked one, and that card's text becomes the
 * response text. Finalizing removes the click handlers. The playback-completed flag and the
 * selected word are saved, so after recreation the cards are re-enabled and the selection restored
 * without replaying the prompt.
 */
package com.melvivik.tell.fragments.tests;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridLayout;

import com.melvivik.tell.R;
import com.melvivik.tell.components.WordCardView;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemWordRecognition;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * I am Word Recognition Fragment
 */
public class WordRecognitionTestFragment extends AbstractPlainTextTestFragment
                                        implements View.OnClickListener {
    /**
     * Bundle key for the selected card's text, which is written only when a card is selected.
     */
    private static final String KEY_SELECTED_WORD_VALUE = "KEY_SELECTED_WORD_VALUE";

    private TELLItemWordRecognition item;
    private List<WordCardView> wordCards;
    private WordCardView selectedWordCard;

    /**
     * returns my instance initialized with item
     * @param item
     * @return instance
     */
    public static WordRecognitionTestFragment newInstance(TELLItem item, int pageNumber, int totalPages, boolean isFirst, boolean isLast) {
        WordRecognitionTestFragment fragment = new WordRecognitionTestFragment();
        prepareArguments(item, pageNumber, totalPages, isFirst, isLast, fragment);
        return fragment;
    }

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {
        item = (TELLItemWordRecognition) getArguments().getSerializable("ItemKey");
        final GridLayout cardsContainer = (GridLayout) view;

        createCards(cardsContainer);

        // The prompt plays only on first creation; on recreation the cards are enabled directly if
        // playback had already completed.
        if (savedInstanceState == null) {
            playAudioFile(item.getAudioPromptFilepath(), 1200);
        } else {
            /// view creation after rotation/unmounting
            if ((playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false))) {
                // A missing key gives null, so every card is enabled but none is selected.
                final String selectedWordCardValue = savedInstanceState.getString(KEY_SELECTED_WORD_VALUE, null);
                highlightWords(selectedWordCardValue, true);
                checkIfNextClickedIsNeeded();
            }
        }
    }

    /**
     * Creates word card views and adds then to the GridLayout
     * @param cardsContainer
     */
    private void createCards(GridLayout cardsContainer) {
        final String wordSetUnparsed = item.getWordSet();
        // Each piece is trimmed, so "cat, dog ,sun" yields cards "cat", "dog" and "sun"; an empty
        // word set yields one card with empty text.
        final String[] words = wordSetUnparsed.split(",");
        wordCards = new ArrayList<>();

        for (int i = 0; i < words.length; i++) {
            final String word = words[i].trim();
            final WordCardView card = new WordCardView(getContext());
            //Generate a new ID each time a card is created.
            card.setId(View.generateViewId());
            card.setCardText(word);
            cardsContainer.addView(card);
            wordCards.add(card);
        }
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // Passing null enables every card without selecting any, since nothing has been chosen
        // yet.
        highlightWords(null, false);
        playbackCompleted = true;

        return true;
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_word_recognition;
    }

    @Override
    protected String getFinalTextForResponse() {
        // With no selection, the response text is an empty string.
        return selectedWordCard != null ? selectedWordCard.getCardText().toString() : "";
    }

    /**
     * Makes all words clickable and selects the given word
     * @param correctWord
     * @param restoringState
     */
    private void highlightWords(String correctWord, boolean restoringState) {
        for(WordCardView wordCard : wordCards) {
            wordCard.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            wordCard.setOnClickListener(this);
            wordCard.setClickable(true);
            wordCard.setSelectable(true);

            // Matching ignores case; the boolean passed to select is false only when restoring
            // state.
            if(correctWord != null && wordCard.getCardText().toString().equalsIgnoreCase(correctWord)) {
                wordCard.select(!restoringState);
                selectedWordCard = wordCard;
            }
        }
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason completionReason) {
        super.finalizeQuestion(completionReason);

        // The cards are disabled after the base class finalizes, so no click can change the
        // selection once the response is formed.
        disableWords();
    }

    /**
     * Just void onClickListeners
     */
    private void disableWords() {
        for(WordCardView wordCard : wordCards) {
            wordCard.setOnClickListener(null);
            wordCard.setSelectable(false);
        }
    }

    @Override
    public void onClick(View view){
        if(view instanceof WordCardView) {
            final WordCardView wordCardView = (WordCardView) view;

            // Every card is deselected first, so at most one card is selected after a click.
            if(wordCards != null) {
                for (WordCardView wordCard : wordCards) {
                    wordCard.deselect();
                }
                wordCardView.select(true);
                selectedWordCard = wordCardView;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A card that is no longer selected is not saved, so a restore then selects nothing.
        if (selectedWordCard != null && selectedWordCard.isSelected()) {
            outState.putString(KEY_SELECTED_WORD_VALUE, selectedWordCard.getCardText().toString());
        }
        // The literal key must match the one read in prepareView.
        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);
        super.onSaveInstanceState(outState);
    }
}

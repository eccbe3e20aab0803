/*
 * Runs a sentence-completion test item: a sentence is shown with three blanks, and each blank
 * holds a vertical bank of candidate words. performCurrentStep walks a fixed sequence: first
 * instruction audio, video, second and third instruction audio, then the question. Each playback
 * completion reported through onPlaybackCompleted advances it one step. setupSentence parses the
 * item's sentence into word labels and word banks and tags every bank word and answer field with a
 * WordBankViewHolder; onClick uses those tags to move a word between its bank and the bank's
 * answer field. The chosen words are saved across recreation and later merged back into the
 * sentence text for the response.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemCompleteSentence3Word;
import com.melvivik.tell.utils.FontCache;
import com.melvivik.tell.utils.SoundUtils;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompleteSentence3WordTestFragment extends AbstractPlainTextTestFragment implements VideoContainerFragment.VideoContainerProvider, View.OnClickListener {

    /**
     * Steps run in this order; currentStep names the step performCurrentStep will run next, not
     * the one whose media is playing.
     */
    private static final int STEP_INSTRUCTION_1 = 0;
    private static final int STEP_VIDEO = 1;
    private static final int STEP_INSTRUCTION_2 = 2;
    private static final int STEP_INSTRUCTION_3 = 3;
    private static final int STEP_QUESTION = 4;

    public static final String TAG = CompleteSentence3WordTestFragment.class.getSimpleName() + "Tag";

    /**
     * Bundle keys for the next step, the child video fragment and the three selected answer texts.
     */
    private static final String STATE_CURRENT_STEP = "STATE_CURRENT_STEP";
    private static final String STATE_VIDEO_FRAGMENT = "STATE_VIDEO_FRAG";
    private static final String STATE_ANS_TEXT_LIST = "STATE_ANSWER_TEXTS";

    @BindView(R.id.vVideoContainer)
    ViewGroup vVideoContainer;

    @BindView(R.id.llWordsContainer)
    LinearLayout llWordsContainer;

    /**
     * Read from the fragment arguments in prepareView; supplies the media paths, the sentence and
     * the three comma-separated word sets.
     */
    private TELLItemCompleteSentence3Word item;

    private int currentStep = STEP_INSTRUCTION_1;

    @Nullable
    protected VideoContainerFragment videoFragment;
    /**
     * Answer texts restored from saved state, kept so that a save made before the answer fields
     * exist can write them back unchanged.
     */
    private String[] answers;
    /**
     * Answer fields, one per blank in sentence order; each sits at the top of its bank and stays
     * empty and invisible until a word is chosen.
     */
    private TextView ansText1;
    private TextView ansText2;
    private TextView ansText3;

    /**
     * Pixel sizes from dimension resources, truncated to int. wordSpacing pads sentence words
     * sideways and is the side margin of each bank, spacingH and spacingV pad bank words, and
     * bankPadding pads each bank and pushes sentence words down.
     */
    private int wordSpacing;
    private int spacingH;
    private int spacingV;
    private int bankPadding;
    /**
     * Bank words for the first, second and third blank; each list is assigned only when
     * setupSentence meets that blank, so it stays null if the sentence has fewer blanks.
     */
    private List<TextView> wordSet1Labels;
    private List<TextView> wordSet2Labels;
    private List<TextView> wordSet3Labels;

    /**
     * prepareArguments packs the arguments, and prepareView later reads the item back under the
     * key ItemKey.
     */
    public static CompleteSentence3WordTestFragment newInstance(TELLItem item, int pageNumber, int totalQuestionCount, boolean previousQuestionsExists, boolean hasResponseToPreviousQuestion) {
        CompleteSentence3WordTestFragment completeSentenceTestFragment = new CompleteSentence3WordTestFragment();
        prepareArguments(item, pageNumber, totalQuestionCount, previousQuestionsExists, hasResponseToPreviousQuestion, completeSentenceTestFragment);
        return completeSentenceTestFragment;
    }

    @Override
    public void prepareView(View v, Bundle savedInstanceState) {
        // The dimensions are read before setupSentence runs, because label and bank creation uses
        // them.
        item = (TELLItemCompleteSentence3Word) getArguments().getSerializable("ItemKey");
        wordSpacing = (int) getResources().getDimension(R.dimen.test_complete_sentence_3_word_spacing_horizontal);
        spacingH = (int) getResources().getDimension(R.dimen.test_complete_sentence_3_bank_spacing_horizontal);
        spacingV = (int) getResources().getDimension(R.dimen.test_complete_sentence_3_bank_spacing_vertical);
        bankPadding = (int) getResources().getDimension(R.dimen.test_complete_sentence_3_bank_padding);

        //If the fragment is not restoring state, start from the first step:
        if (null == savedInstanceState) {
            currentStep = STEP_INSTRUCTION_1;
            performCurrentStep();
        } else {
            // currentStep becomes STEP_QUESTION as soon as the third instruction starts. A restore
            // during that audio therefore counts as the question step here and below.
            currentStep = savedInstanceState.getInt(STATE_CURRENT_STEP);
            // The child video fragment is taken back from the bundle, so playVideoFile reuses it
            // instead of adding a new one.
            videoFragment = (VideoContainerFragment) getChildFragmentManager().getFragment(savedInstanceState, STATE_VIDEO_FRAGMENT);
            if (null != videoFragment) {
                // Restore the video player's view
                videoFragment.restoreVideo();
            }
            if (currentStep >= STEP_QUESTION) {
                //Check if we should move to next
                checkIfNextClickedIsNeeded();
            }
        }

        // Runs on fresh and restored starts alike because the labels and answer fields are new
        // views; the selection restore below depends on them.
        setupSentence();

        if (null != savedInstanceState) {
            // Restore the previously selected words
            answers = savedInstanceState.getStringArray(STATE_ANS_TEXT_LIST);
            // if answers is not null, it means we were told to restore an answer!
            if (null != answers) {
                restoreSelection(answers[0], ansText1, wordSet1Labels);
                restoreSelection(answers[1], ansText2, wordSet2Labels);
                restoreSelection(answers[2], ansText3, wordSet3Labels);
            }
        }

        // A restored question screen shows the bank in its final place, without the slide-in.
        if (currentStep >= STEP_QUESTION) {
            presentSentenceAndWordBank(false);
        }
        enableSentenceInteractions(currentStep >= STEP_QUESTION);
    }

    /**
     * Finds the first bank word whose text equals the saved text, shows that text in the answer
     * field and hides the word. This matches the state onClick leaves after a selection; with no
     * match nothing changes.
     */
    private void restoreSelection(String savedText, TextView ansTextField, List<TextView> wordLabels) {
        for (TextView wordLabel : wordLabels) {
            if (wordLabel.getText().equals(savedText)) {
                ansTextField.setText(wordLabel.getText());
                ansTextField.setVisibility(View.VISIBLE);
                wordLabel.setVisibility(View.INVISIBLE);
                break;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        //Save the current progress on the test:
        state.putInt(STATE_CURRENT_STEP, currentStep);
        // The answer fields are null until prepareView has run, so a save before then passes on
        // the answers restored earlier, which may themselves be null.
        if (null != ansText1 && null != ansText2 && null != ansText3) {
            state.putStringArray(STATE_ANS_TEXT_LIST, new String[]{ansText1.getText().toString(),
                    ansText2.getText().toString(), ansText3.getText().toString()});
        } else {
            state.putStringArray(STATE_ANS_TEXT_LIST, answers);
        }

        // putFragment lets prepareView find the same child video fragment after recreation.
        if (null != videoFragment) {
            getChildFragmentManager().putFragment(state, STATE_VIDEO_FRAGMENT, videoFragment);
        }
    }

    @Override
    protected boolean onPlaybackCompleted() {
        MediaManager.getInstance().setPlayerCallback(null);
        MediaManager.getInstance().setMovieCallback(null);
        return performCurrentStep();
    }

    /**
     * Runs the step named by currentStep and sets currentStep to the following step before
     * starting media, so the completion of that media runs the next one. Instruction 3 both plays
     * its audio and slides in the bank. The question step stays on itself, enables word clicks and
     * stamps the response start date. Returns true only for the question step.
     */
    private boolean performCurrentStep() {
        boolean activityStarted = false;
        switch (currentStep) {
            case STEP_INSTRUCTION_1:
                currentStep = STEP_VIDEO;
                playAudioFile(item.getAudioInstructions1Filepath());
                break;
            case STEP_VIDEO:
                currentStep = STEP_INSTRUCTION_2;
                playVideoFile(item.getVideoFilepath(), true);
                // playVideoFile has just created or reused the fragment, so it is only null if
                // that failed.
                if (videoFragment != null) {
                    videoFragment.resumeVideo();
                }
                break;
            case STEP_INSTRUCTION_2:
                currentStep = STEP_INSTRUCTION_3;
                playAudioFile(item.getAudioInstructions2Filepath(), 200);
                break;
            case STEP_INSTRUCTION_3:
                currentStep = STEP_QUESTION;
                playAudioFile(item.getAudioInstructions3Filepath(), 200);
                presentSentenceAndWordBank(true);
                break;
            case STEP_QUESTION:
                currentStep = STEP_QUESTION;
                activityStarted = true;
                enableSentenceInteractions(true);
                response.setStartDate(Calendar.getInstance().getTime());
                break;
        }
        return activityStarted;
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason completionReason) {
        // Clicks are removed before the base class finalizes, so the selection cannot change once
        // the response is finished.
        enableSentenceInteractions(false);
        super.finalizeQuestion(completionReason);
    }

    /**
     * Shows the word container and moves the video up by half the container height. With
     * animation, the container starts one full height below its place and slides up while the
     * video rises, both over 500 ms; without it, both jump to their end positions. For a 300 px
     * tall container, the bank starts 300 px down and the video ends 150 px up.
     */
    private void presentSentenceAndWordBank(boolean animated) {
        // Move the video up 50% the word container height
        int wordContainerHeight = llWordsContainer.getMeasuredHeight();
        // Before the first layout the measured height is 0, so the container is measured here with
        // unspecified specs to get a height to translate by.
        if (wordContainerHeight == 0) {
            llWordsContainer.measure(View.MeasureSpec.makeMeasureSpec(llWordsContainer.getLayoutParams().width, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(llWordsContainer.getLayoutParams().height, View.MeasureSpec.UNSPECIFIED));
            wordContainerHeight = llWordsContainer.getMeasuredHeight();
        }
        int translateY = wordContainerHeight / 2;
        if (animated) {
            // Translate the word bank container down off the screen
            llWordsContainer.setTranslationY(wordContainerHeight);
            llWordsContainer.setVisibility(View.VISIBLE);
            // Animate the word bank container upwards
            llWordsContainer.animate()
                    .translationY(0)
                    .setDuration(500)
                    .start();

            // Shift the video picture-in-picture upwards by 50% the word bank container height
            vVideoContainer.animate()
                    .translationY(-translateY)
                    .setDuration(500)
                    .start();
        } else {
            llWordsContainer.setVisibility(View.VISIBLE);
            vVideoContainer.setTranslationY(-translateY);
        }
    }

    @NonNull
    private TextView createLabel(boolean inBank) {
        TextView wordLabel = new TextView(getContext());
        wordLabel.setId(View.generateViewId());
        wordLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_complete_sentence_3_text));
        wordLabel.setTypeface(FontCache.getInstance().get("Textbook"));
        wordLabel.setTextColor(Color.BLACK);
        wordLabel.setMaxLines(1);
        wordLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        wordLabel.setSoundEffectsEnabled(false);
        int leftPadding = inBank ? spacingH : wordSpacing;
        wordLabel.setPadding(leftPadding, spacingV, leftPadding, spacingV);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (inBank) {
            labelParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        }
        labelParams.gravity = Gravity.CENTER_HORIZONTAL;
        wordLabel.setLayoutParams(labelParams);

        return wordLabel;
    }

    @NonNull
    private TextView createSelectedLabel() {
        TextView button = createLabel(true);
        button.setTextColor(getResources().getColor(R.color.selected_text_blue));
        button.setTypeface(FontCache.getInstance().get("HelveticaTextbookBold"));
        button.setVisibility(View.INVISIBLE);
        return button;
    }

    /**
     * Set as the view tag of each answer field and each bank word, so a click on either finds the
     * same bank's answer field and word list.
     */
    private static class WordBankViewHolder {
        TextView ansText; // The selected answer text field of the word bank, empty string if no answer is selected
        List<TextView> words; // the words in the bank

        public WordBankViewHolder(TextView ansText, List<TextView> words) {
            this.ansText = ansText;
            this.words = words;
        }
    }

    @NonNull
    private LinearLayout createWordBank() {
        LinearLayout vWordBankContainer = new LinearLayout(getContext());
        vWordBankContainer.setOrientation(LinearLayout.VERTICAL);
        vWordBankContainer.setBackgroundResource(R.drawable.word_bank);
        vWordBankContainer.setPadding(bankPadding, bankPadding, bankPadding, bankPadding);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.setMargins(wordSpacing, 0, wordSpacing, 0);
        vWordBankContainer.setLayoutParams(containerParams);
        return vWordBankContainer;
    }

    @NonNull
    private View createDivider() {
        View divider = new View(getContext());
        divider.setBackgroundColor(Color.rgb(183, 183, 183));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.test_word_bank_border));
        divider.setLayoutParams(params);
        return divider;
    }

    /**
     * Turns each parsed token into a view in llWordsContainer. A "_" token becomes a bank holding
     * an answer field, a divider and the next word set; any other token becomes a sentence label.
     * Only the first three blanks get contents, and a later blank yields an empty bank.
     */
    private void setupSentence() {
        // replace the blanks with an empty views
        ArrayList<String> wordList = cleanAndExtractWordsFromText(item.getSentenceText());

        ansText1 = createSelectedLabel();
        ansText2 = createSelectedLabel();
        ansText3 = createSelectedLabel();

        final ArrayList<TextView> normalWords = new ArrayList<>();
        // Matches a token that is exactly one of ? ! , ; . which is how punctuation after a blank
        // comes out of the parser.
        Pattern punctuationPattern = Pattern.compile("[\\?\\!\\,\\;\\.]");

        int currentBank = 0;
        for (String word : wordList) {
            if ("_".equals(word)) {
                LinearLayout wordBank = createWordBank();
                switch (currentBank) {
                    case 0:
                        wordBank.addView(ansText1);
                        wordBank.addView(createDivider());
                        wordSet1Labels = addWordsToBank(wordBank, item.getWordSet1());
                        break;
                    case 1:
                        wordBank.addView(ansText2);
                        wordBank.addView(createDivider());
                        wordSet2Labels = addWordsToBank(wordBank, item.getWordSet2());
                        break;
                    case 2:
                        wordBank.addView(ansText3);
                        wordBank.addView(createDivider());
                        wordSet3Labels = addWordsToBank(wordBank, item.getWordSet3());
                        break;
                }
                llWordsContainer.addView(wordBank);
                currentBank++;
            } else {
                TextView wordLabel = createLabel(false);
                wordLabel.setText(word);
                // Punctuation loses its left padding so it sits against the previous item. Every
                // sentence word gets bankPadding of extra top padding, matching the bank's padding
                // above its answer field.
                if (punctuationPattern.matcher(word).matches()) {
                    wordLabel.setPadding(0, wordLabel.getPaddingTop() + bankPadding, wordLabel.getPaddingRight(), wordLabel.getPaddingBottom());
                } else {
                    wordLabel.setPadding(wordLabel.getPaddingLeft(), wordLabel.getPaddingTop() + bankPadding, wordLabel.getPaddingRight(), wordLabel.getPaddingBottom());
                }
                normalWords.add(wordLabel);
                llWordsContainer.addView(wordLabel);
            }
        }

        // After layout, each sentence word gets a minimum height of the answer field height plus
        // bankPadding, so the sentence row lines up with the answer fields. The listener lives for
        // two layout passes: the first forces a redraw and the second removes the listener. The
        // older removal method is used below API 16.
        llWordsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean first = true;

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int answerHeight = ansText1.getMeasuredHeight();
                for (TextView word : normalWords) {
                    word.setMinimumHeight(answerHeight + bankPadding);
                }

                if (first) {
                    first = false;
                    ansText1.postInvalidate(); // force a redraw
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        //noinspection deprecation
                        llWordsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        llWordsContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            }
        });


        // These loops read all three word set lists, which are set only when their blank is met,
        // so the sentence must produce at least three "_" tokens.
        ansText1.setTag(new WordBankViewHolder(ansText1, wordSet1Labels));
        ansText2.setTag(new WordBankViewHolder(ansText2, wordSet2Labels));
        ansText3.setTag(new WordBankViewHolder(ansText3, wordSet3Labels));
        for (TextView label : wordSet1Labels) {
            label.setTag(new WordBankViewHolder(ansText1, wordSet1Labels));
        }
        for (TextView label : wordSet2Labels) {
            label.setTag(new WordBankViewHolder(ansText2, wordSet2Labels));
        }
        for (TextView label : wordSet3Labels) {
            label.setTag(new WordBankViewHolder(ansText3, wordSet3Labels));
        }
    }

    /**
     * Adds one label per comma-separated word, trimmed, and measures each without constraint. The
     * bank's width is set to the widest word plus a quarter, plus the bank's side padding: a
     * widest word of 80 px with 10 px padding each side gives 80 * 1.25 + 20 = 120 px. The labels
     * are returned in bank order.
     */
    private List<TextView> addWordsToBank(LinearLayout wordBank, String wordConcatenated) {
        ArrayList<TextView> bankLabelList = new ArrayList<>();
        String[] words = wordConcatenated.split(",");
        int maxWordWidth = 0;
        for (String word : words) {
            TextView wordLabel = createLabel(true);
            wordLabel.setText(word.trim());
            bankLabelList.add(wordLabel);
            wordBank.addView(wordLabel);
            wordLabel.measure(View.MeasureSpec.makeMeasureSpec(llWordsContainer.getLayoutParams().width, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(llWordsContainer.getLayoutParams().height, View.MeasureSpec.UNSPECIFIED));

            int measuredWidth = wordLabel.getMeasuredWidth();
            if (measuredWidth > maxWordWidth) {
                maxWordWidth = measuredWidth;
            }
        }

        ViewGroup.LayoutParams params = wordBank.getLayoutParams();
        // Use a 25% margin of error.
        params.width = (int) (maxWordWidth * 1.25) + wordBank.getPaddingLeft() + wordBank.getPaddingRight();
        wordBank.setLayoutParams(params);
        return bankLabelList;
    }


    /**
     * Sets or clears this fragment as click listener on all three answer fields and every bank
     * word. It reads all three label lists, so setupSentence must already have built three banks.
     */
    private void enableSentenceInteractions(boolean enabled) {
        if (enabled) {
            ansText1.setOnClickListener(this);
            ansText2.setOnClickListener(this);
            ansText3.setOnClickListener(this);
            for (TextView label1 : wordSet1Labels) {
                label1.setOnClickListener(this);
            }
            for (TextView label1 : wordSet2Labels) {
                label1.setOnClickListener(this);
            }
            for (TextView label1 : wordSet3Labels) {
                label1.setOnClickListener(this);
            }
        } else {
            ansText1.setOnClickListener(null);
            ansText2.setOnClickListener(null);
            ansText3.setOnClickListener(null);
            for (TextView label1 : wordSet1Labels) {
                label1.setOnClickListener(null);
            }
            for (TextView label1 : wordSet2Labels) {
                label1.setOnClickListener(null);
            }
            for (TextView label1 : wordSet3Labels) {
                label1.setOnClickListener(null);
            }
        }
    }

    /**
     * Tokenizes the sentence for setupSentence, turning each blank into a "_" token and
     * punctuation after a blank into its own token. Whitespace-separated words are walked
     * alongside a second split on whitespace and sentence punctuation (all punctuation except _ '
     * : " ( ) -), with j tracking the matching position in the split list.
     */
    private ArrayList<String> cleanAndExtractWordsFromText(String sentence) {
        List<String> originalWordList = Arrays.asList(sentence.split("\\s"));
        ArrayList<String> parsedSentence = new ArrayList<>(Arrays.asList(Pattern.compile("[\\s\\p{Punct}&&[^_':\\\"()\\-]]").split(sentence)));

        String lastWord = originalWordList.get(originalWordList.size() - 1);
        Pattern punctuationPattern = Pattern.compile("[\\p{Punct}&&[^_':\\\"()\\-]]");
        int j = 0;
        for (String originalWord : originalWordList) {
            Matcher punctuationMatcher = punctuationPattern.matcher(originalWord);
            // A non-blank word carrying sentence punctuation, such as "cat,", replaces its split
            // token with the whole word, since regionStart is 0 for a fresh matcher; the
            // punctuation therefore stays attached. The double j increment steps past the empty
            // token the split left after it.
            if (punctuationMatcher.find() && originalWord.length() > 1
                    && !originalWord.contains("__,") && !originalWord.contains("__;") && !originalWord.contains("__!") && !originalWord.contains("__?") && !originalWord.contains("__.")) {
                //delete the word with the extra punct then replace it and the punctuation
                if (j <= parsedSentence.size() - 1) {
                    parsedSentence.remove(j);
                } else {
                    j++;
                    if (j < parsedSentence.size()) {
                        parsedSentence.remove(j);
                    } else {
                        j--;
                    }
                }
                parsedSentence.add(j, originalWord.substring(punctuationMatcher.regionStart()));
                j++;
            } else if (originalWord != lastWord) {
                if (originalWord.contains("__,") || originalWord.contains("__;") || originalWord.contains("__!") || originalWord.contains("__?") || originalWord.contains("__.")) {
                    parsedSentence.remove(j);
                    parsedSentence.add(j, "_");
                    j++;
                    if (j < parsedSentence.size()) {
                        parsedSentence.remove(j);
                    }
                    parsedSentence.add(j, originalWord.substring(originalWord.length() - 1));
                } else if (originalWord.contains("__")) {
                    parsedSentence.remove(j);
                    parsedSentence.add(j, "_");
                }
            } else if (originalWord.contains("__?") || originalWord.contains("__!") || originalWord.contains("__.")) {
                parsedSentence.remove(j);
                parsedSentence.add(j, "_");
                j++;
                parsedSentence.add(j, originalWord.substring(originalWord.length() - 1));
            }

            j++;
        }

        // Drops leftover empty tokens, such as those the split leaves between two adjacent
        // separators.
        parsedSentence.removeAll(Arrays.asList(null, ""));

        return parsedSentence;
    }

    @Override
    protected String getFinalTextForResponse() {
        List<String> words = Arrays.asList(item.getSentenceText().split("\\s"));

        ArrayList<String> highlightedWords = new ArrayList<>();
        highlightedWords.add(ansText1.getText().toString());
        highlightedWords.add(ansText2.getText().toString());
        highlightedWords.add(ansText3.getText().toString());


        String action;
        for (String word : words) {
            if (word.contains("_")) {
                if (word.length() > 1 && !word.contains("__,") && !word.contains("__;") && !word.contains("__!") && !word.contains("__?") && !word.contains("__.")) {
                    if (!highlightedWords.isEmpty()) {
                        // indexOf finds the current word because earlier equal words have already
                        // been replaced by text with a trailing space and no longer match; the
                        // fixed-size list from Arrays.asList still allows set.
                        words.set(words.indexOf(word), highlightedWords.get(0) + " ");
                        highlightedWords.remove(0);
                    }
                } else {
                    // A single "_" or a blank with punctuation lands here; the text after the last
                    // "_" is written again after the answer.
                    action = word.substring(word.lastIndexOf("_") + 1);
                    if (!highlightedWords.isEmpty()) {
                        words.set(words.indexOf(word), highlightedWords.get(0) + " " + action + " ");
                        highlightedWords.remove(0);
                    }
                }
            } else {
                words.set(words.indexOf(word), word + " ");
            }
        }

        StringBuilder responseText = new StringBuilder();
        for (String s : words) {
            responseText.append(s);
        }
        return responseText.toString().trim();
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_complete_sentences_3word;
    }


    /**
     * Creates the child video fragment on first use and executes the transaction at once, so it is
     * attached before playback starts; this fragment is passed in to receive the playback
     * callbacks.
     */
    protected void playVideoFile(String videoFilepath, boolean preventScreenTouchToSkip) {
        if (null == videoFragment) {
            videoFragment = new VideoContainerFragment();
            getChildFragmentManager().beginTransaction().add(0, videoFragment).commit();
            getChildFragmentManager().executePendingTransactions();
        }
        videoFragment.playVideoFile(videoFilepath, this, false, false, preventScreenTouchToSkip);
    }

    @Override
    protected boolean isVideoPlaying() {
        return videoFragment != null && videoFragment.isPlaying();
    }

    @Override
    @Nullable
    public ProgressBar getVideoProgressBar() {
        //no progress bar to deal with.
        return null;
    }

    @NonNull
    @Override
    public MediaPlayer.OnCompletionListener getVideoPlayerDelegates() {
        return this;
    }

    @NonNull
    @Override
    public ViewGroup getVideoContainer() {
        return vVideoContainer;
    }

    @Override
    public void onVideoRestored() {
        checkIfNextClickedIsNeeded();
    }

    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof WordBankViewHolder) {
            WordBankViewHolder vh = (WordBankViewHolder) v.getTag();
            SoundUtils.getInstance().playClickSound(getContext());
            for (TextView word : vh.words) {
                word.setVisibility(View.VISIBLE);
            }

            // Deselect if the user is deselecting
            if (vh.ansText == v) {
                vh.ansText.setText("");
                vh.ansText.setVisibility(View.INVISIBLE);
            } else {
                vh.ansText.setText(((TextView) v).getText());
                vh.ansText.setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);
            }
        }
    }
}

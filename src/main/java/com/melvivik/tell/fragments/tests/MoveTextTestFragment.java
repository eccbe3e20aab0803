/*
 * Runs one test item in which the learner drags a single answer word into a sentence shown as a
 * row of word views in a flow layout. prepareView builds the sentence, places the answer word in
 * its own container and turns on touch dragging once the prompt audio has finished. The nested
 * drag listener on the main container moves the word as a floating overlay and turns the pointer
 * position into an insertion slot. It opens a gap by widening a neighbouring word, moves the
 * capital letter when the sentence start changes, and records each slot change as a text state in
 * the response. A successful drop animates the word into the gap and inserts it into the flow
 * layout, while a failed drop animates it back to its container; lastPosition links drag handling,
 * saved state and the assembled answer text.
 */
package com.melvivik.tell.fragments.tests;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.FlowWordView;
import com.melvivik.tell.fragments.test.handler.MoveTextSentence;
import com.melvivik.tell.fragments.test.handler.MoveTextSentenceHandlerGeneric;
import com.melvivik.tell.test.customobjects.TELLPlainTextResponse;
import com.melvivik.tell.test.customobjects.TELLTextState;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemMoveText;
import com.melvivik.tell.utils.DeviceUtils;
import com.melvivik.tell.utils.FontCache;
import com.melvivik.tell.utils.SoundUtils;
import com.evsara.mdt.logger.Logger;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Slot numbers count positions among flowWords: 0 is before the first word, n is before word n,
 * and flowWords.size() is after the last word; -1 means the answer word is not in the sentence.
 */
public class MoveTextTestFragment extends AbstractTestFragment {

    public static final String TAG = MoveTextTestFragment.class.getSimpleName() + "Tag";
    /**
     * Bundle keys written in onSaveInstanceState and read back in prepareView to restore drag
     * state and the placed slot.
     */
    private static final String DRAG_ENABLED = "DRAG_ENABLED";
    private static final String LAST_POSITION = "LAST_POSITION";

    private static final String DRAG_START_SOUND = "Sounds/plonk_03_a.mp3";
    private static final String DRAG_END_SOUND = "Sounds/plonk_03_b.mp3";

    /**
     * Used as both the padding and the shadow blur radius of the floating word while it is
     * dragged; the settling animation subtracts this padding again so the text, not the padded
     * box, lands in the gap.
     */
    private static final int SHADOW_RADIUS = 25;

    private boolean dragging = false;
    /**
     * Set once the question is finalised; animation end handlers call enableDrag(!finished) so a
     * late animation never turns dragging back on.
     */
    private boolean finished = false;
    /**
     * Mirrors whether the touch listener is attached to tvWord, so it can be saved and restored.
     */
    private boolean dragEnabled = false;

    /**
     * Twice the margin dimension; used as the left gap of sentence words and as extra width around
     * tvWord when testing whether it fits on a line.
     */
    private int margin;
    /**
     * Current slot of the answer word, or -1; createCompleteText builds the answer text from it
     * and it survives recreation through LAST_POSITION.
     */
    private int lastPosition = -1;

    /**
     * Holds a pixel value from getDimension and is always applied with COMPLEX_UNIT_PX.
     */
    private float wordTextSizeSp;
    private int marginTop;

    private Locale locale;

    /**
     * Sentence word views in reading order, without tvWord; index i here is the slot in front of
     * word i.
     */
    protected ArrayList<FlowWordView> flowWords;
    public WordDragManager wordDragManager;

    @BindView(R.id.rlMoveWordContainer) protected ViewGroup wordContainer;
    @BindView(R.id.rlTestMoveWordsContainer) protected ViewGroup mainContainer;
    /**
     * The draggable answer word; it moves between wordContainer at rest, mainContainer while
     * dragged and flSentence once placed.
     */
    @BindView(R.id.tvWordMove) protected FlowWordView tvWord;
    /**
     * Gets the same text and size as tvWord, so it reserves the word's space in the layout.
     */
    @BindView(R.id.tvWordMoveSpaceholder) protected TextView spaceholder;
    @BindView(R.id.flSentence) protected FlowLayout flSentence;

    private TELLItemMoveText item;

    private TELLPlainTextResponse response;

    /**
     * Creates the fragment and stores the item and test flags in its arguments via
     * prepareArguments.
     */
    public static MoveTextTestFragment newInstance(TELLItem item, int questionNumber, int passageNumber, boolean playInstruction, boolean isDryRun) {
        MoveTextTestFragment fragment = new MoveTextTestFragment();
        prepareArguments(item, questionNumber, passageNumber, playInstruction, isDryRun, fragment);
        return fragment;
    }

    /**
     * The lists and drag manager are created here, before any view is bound, so prepareView and
     * the drag callbacks can use them immediately.
     */
    public MoveTextTestFragment() {
        flowWords = new ArrayList<>();
        wordDragManager = new WordDragManager();
        locale = Locale.getDefault();
    }

    @Override
    public void prepareView(View root, Bundle savedInstanceState) {
        // The item is read back from the arguments on every creation, including after a restore.
        item = (TELLItemMoveText)getArguments().getSerializable("ItemKey");
        // Only on first creation: the prompt is played after a delay, or playback completion is
        // posted directly, and dragging stays off until onPlaybackCompleted enables it.
        if (savedInstanceState == null) {
            if (playInstruction) {
                playAudioFile(item.getAudioPromptFilepath(), 1500);
            }
            else {
                postAudioPlaybackCompleted(200);
            }
            enableDrag(false);
        }
        // Sizes must be known before prepareSentence, since createWordView reads margin, marginTop
        // and wordTextSizeSp.
        margin = (int)getResources().getDimension(R.dimen.test_move_words_margin_lr) * 2;
        if (DeviceUtils.isLargeDisplay(getContext())) {
            wordTextSizeSp = getResources().getDimension(R.dimen.test_move_words_text);
            marginTop = (int)getResources().getDimension(R.dimen.test_move_words_margin_top_bottom);
        }
        else {
            wordTextSizeSp = getResources().getDimension(R.dimen.test_move_words_text_small);
            marginTop = (int)getResources().getDimension(R.dimen.test_move_words_margin_top_bottom_small);
        }

        prepareSentence(item.getSentenceText());

        // The listener sits on the main container so every drag event over the whole test area
        // reaches the manager, not just events over the sentence.
        mainContainer.setOnDragListener(wordDragManager);

        // A new response with an empty state list is created on every prepareView, including after
        // a restore.
        prepareResponse();

        // reposition needs measured widths, so it waits for the first global layout and then
        // removes itself; after a restore the next-click check runs again once the layout is
        // final.
        flSentence.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                reposition();
                flSentence.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if(savedInstanceState != null) {
                    checkIfNextClickedIsNeeded();
                }
            }
        });

        // The slot is only restored when dragging was enabled at save time; -1 means the word was
        // still in its container.
        if(savedInstanceState != null && savedInstanceState.getBoolean(DRAG_ENABLED)) {
            enableDrag(true);
            lastPosition = savedInstanceState.getInt(LAST_POSITION);
            if(lastPosition != -1) {
                restoreView(lastPosition);
            }
        }

        if(savedInstanceState != null) {
            checkIfNextClickedIsNeeded();
        }
    }

    /**
     * Rebuilds a placement after recreation: inserts tvWord at the slot, gives the capital to
     * whichever word now starts the sentence, records the restored text as a state and recomputes
     * line breaks.
     */
    protected void restoreView(int position) {
        wordDragManager.putAnswerWord(position);
        if(position == 0) {
            tvWord.capitalize();
            flowWords.get(0).uncapitalize();
        }
        else {
            tvWord.uncapitalize();
            flowWords.get(0).capitalize();
        }
        addTextState();
        reposition();
    }

    protected void prepareResponse() {
        response = new TELLPlainTextResponse();
        response.setItemId(item.getItemId());
        response.setGroupId(item.getGroupId());
        response.setTextStates(new ArrayList<>());
    }

    /**
     * Snapshots the sentence as currently assembled from lastPosition; called whenever the slot
     * changes.
     */
    private void addTextState() {
        response.getTextStates().add(new TELLTextState(createCompleteText()));
    }

    /**
     * Splits the trimmed sentence with the generic handler; the first answer option becomes the
     * text of tvWord and the spaceholder, and each text element becomes one word view, with the
     * first word capitalised because it starts the sentence.
     */
    private void prepareSentence(String sentence) {
        flSentence.removeAllViews();
        String trimmedSentence = sentence.trim();
        MoveTextSentenceHandlerGeneric smh = new MoveTextSentenceHandlerGeneric();
        MoveTextSentence preparedSentence = smh.prepareSentence(trimmedSentence, Locale.getDefault());

        List<MoveTextSentence.Word> textElements = preparedSentence.getTextElements();
        List<MoveTextSentence.Word> answerOptions = preparedSentence.getAnswerOptions();
        if(answerOptions.size() > 1) {
            Logger.log(5, "Somehow got more than one answer option. This shouldn't happen. Look into logic here.");
        }

        // Only the first answer option is used; any further options are ignored.
        MoveTextSentence.Word answerWord = answerOptions.get(0);
        String answerOptionTxt = answerWord.getWord();

        tvWord.setText(answerOptionTxt);
        tvWord.setCapitalizable(answerWord.isCapitalizable());
        spaceholder.setText(answerOptionTxt);

        tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSizeSp);
        spaceholder.setTextSize(TypedValue.COMPLEX_UNIT_PX, wordTextSizeSp);

        for(int i=0,total=textElements.size();i<total;i++) {
            MoveTextSentence.Word word = textElements.get(i);
            String wordText = word.getWord().trim();
            boolean isSpecialWord = word.isSpecialWord();
            boolean isCapitalizable = word.isCapitalizable();
            // The first word and special words get no left margin in createWordView, so
            // punctuation sits directly against the word before it.
            FlowWordView wordView = createWordView(i == 0, isSpecialWord, wordTextSizeSp);
            wordView.setCapitalizable(isCapitalizable);
            wordView.setText(wordText);
            wordView.setIsSpecialChar(isSpecialWord);
            // Only the last word is marked as having no following word.
            wordView.setHasNext((i + 1) < total);
            if(i == 0) {
                wordView.capitalize();
            }
            flSentence.addView(wordView);
            flowWords.add(wordView);
        }
    }

    /**
     * Simulates the line wrapping of flSentence to decide, for each word, whether a gap may open
     * on its right and whether it must start a new line; the last child is skipped because each
     * step also reads the next child. Two running line widths are kept, one from target widths and
     * one from clean widths.
     */
    private void reposition() {
        int lineWidth = flSentence.getWidth() - flSentence.getPaddingStart() - flSentence.getPaddingEnd();
        int spaceholderWidth = tvWord.getWidth() + margin;
        int childCount = flSentence.getChildCount() - 1;
        int currLineUsed = 0;
        int mainLineUsed = 0;

        for(int i = 0; i < childCount; i++) {
            FlowWordView wordView = (FlowWordView)flSentence.getChildAt(i);
            FlowWordView nextWordView = (FlowWordView)flSentence.getChildAt(i + 1);

            int wordWidth = wordView.getTargetFullWidth();
            currLineUsed += wordWidth;

            int mainWordWidth = wordView.getCleanFullWidth();
            mainLineUsed += mainWordWidth;

            boolean newLine = false;
            // Keeps a word together with the punctuation after it: if the special word would not
            // fit on the current line, this word is moved to a new line. Example: lineWidth 300,
            // line used 280 after this word, punctuation 30 wide gives 310 > 300, so newLine is
            // set and the line restarts with this word's width.
            if(!wordView.isSpecialChar() && nextWordView.isSpecialChar()) {
                if(currLineUsed + nextWordView.getTargetFullWidth() > lineWidth) {
                    newLine = true;
                    currLineUsed = wordWidth;
                }
            }

            // An ordinary overflow wraps too: the new line holds only this word.
            if(currLineUsed > lineWidth) {
                currLineUsed = wordWidth;
            }

            if(mainLineUsed > lineWidth) {
                mainLineUsed = mainWordWidth;
            }

            // A gap on the right is allowed when the word is already expanded or when the answer
            // word plus margin would still fit after it by either width measure. Example:
            // lineWidth 400, line used 250, spaceholderWidth 120 gives 370 < 400, so handleRight
            // is true.
            boolean handleRight = wordView.isExpanded() || (currLineUsed + spaceholderWidth) < lineWidth || (mainLineUsed + spaceholderWidth) < lineWidth;
            wordView.setHandleExpandRight(handleRight);

            FlowLayout.LayoutParams params = (FlowLayout.LayoutParams)wordView.getLayoutParams();
            // Layout params are only reassigned when the flag really changes, so unchanged words
            // do not request another layout.
            if(params.isNewLine() != newLine) {
                params.setNewLine(newLine);
                wordView.setLayoutParams(params);
            }
        }
    }

    /**
     * Builds one sentence word view with the shared font, black text and wrap-content flow params;
     * every word gets the same top margin.
     */
    private FlowWordView createWordView(boolean firstWord, boolean isSpecialChar, float textSize) {
        FlowWordView wordView = new FlowWordView(getContext());
        wordView.setId(View.generateViewId());
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        wordView.setTypeface(FontCache.getInstance().get("Textbook"));
        wordView.setTextColor(Color.BLACK);

        boolean addMargin = !(firstWord || isSpecialChar);

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(addMargin? margin : 0, marginTop, 0, 0);
        wordView.setLayoutParams(lp);
        return wordView;
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    /**
     * Marks the item finished, removes the touch listener and cancels any drag still running, so
     * no further placement can happen after finalisation.
     */
    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
        super.performFinalizeQuestionActions(completionReason);
        finished = true;
        enableDrag(false);
        stopDrag();
    }

    private void stopDrag() {
        ViewCompat.cancelDragAndDrop(tvWord);
    }

    /**
     * Dragging starts only after the prompt finishes, and that moment is stored as the response
     * start date; returning true reports the completion as handled.
     */
    @Override
    protected boolean onPlaybackCompleted() {
        enableDrag(true);
        response.setStartDate(Calendar.getInstance().getTime());
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DRAG_ENABLED, dragEnabled);
        outState.putInt(LAST_POSITION, lastPosition);
    }

    /**
     * Dry runs keep nothing; otherwise the response is stamped with end time, reason and the final
     * assembled sentence and added to the shared response list.
     */
    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        if(isDryRun) {
            Logger.log(2, "dry-run test, text response not remembered!");
            return;
        }
        Logger.log(3, "Adding text response!");
        response.setEndDate(new Date());
        response.setCompletionReason(completionReason);
        response.setFinalText(createCompleteText());
        responses.add(response);
    }

    /**
     * Builds the sentence with tvWord inserted at lastPosition, or returns an empty string when it
     * is -1. A space goes before every non-special word except the first, so punctuation attaches
     * directly. Example: words cat, sat, . with answer big at slot 1 gives cat big sat. and at
     * slot 3 gives cat sat. big.
     */
    private String createCompleteText() {
        StringBuilder sb = new StringBuilder();
        if(lastPosition != -1) {
            int flSize = flowWords.size();
            for(int i = 0; i < flSize; i++) {
                FlowWordView wordView = flowWords.get(i);
                if(lastPosition == i) {
                    if(i > 0)
                        sb.append(" ");
                    sb.append(tvWord.getText());
                    // At slot 0 the answer word is first, so the space goes after it instead of
                    // before.
                    if(i == 0)
                        sb.append(" ");
                }
                if(i > 0 && !wordView.isSpecialChar()) {
                    sb.append(" ");
                }
                sb.append(wordView.getText());
            }
            // A slot equal to the word count means after the last word, which the loop never
            // reaches.
            if(lastPosition >= flSize) {
                sb.append(" ").append(tvWord.getText());
            }
        }
        return sb.toString();
    }

    /**
     * Dragging is controlled only by attaching or detaching the touch listener that starts the
     * platform drag.
     */
    private void enableDrag(boolean enable) {
        if(enable) {
            tvWord.setOnTouchListener(touchDragListener);
        }
        else {
            tvWord.setOnTouchListener(null);
        }
        dragEnabled = enable;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_test_move_words;
    }

    /**
     * Handles every drag event on the main container; it owns the slot where the gap is open
     * (lastValidPosition), the slot chosen on drop (droppedPosition) and the word view currently
     * widened to make room (lastExpandedView).
     */
    private class WordDragManager implements View.OnDragListener {

        private static final int OVERDRAG = 1;

        private int lastValidPosition = -1;
        private int droppedPosition = -1;
        private int[] dragTouchPos = new int[2];
        public FlowWordView lastExpandedView;

        /**
         * Event coordinates are relative to the main container; x and y convert them to flSentence
         * coordinates by subtracting the offset between the two containers' screen positions.
         * Example: main at (0,200), sentence at (40,500) gives offset (40,300), so an event at
         * (140,350) becomes (100,50).
         */
        @Override
        public boolean onDrag(View view, DragEvent event) {
            // Drag events can still arrive after the fragment is detached or its views are
            // unbound; they are refused then.
            if(getActivity() == null || mainContainer == null) {
                return false;
            }

            int[] mainPos = new int[2];
            int[] flSentencePos = new int[2];

            mainContainer.getLocationOnScreen(mainPos);
            flSentence.getLocationOnScreen(flSentencePos);

            int diffX = flSentencePos[0] - mainPos[0];
            int diffY = flSentencePos[1] - mainPos[1];

            float x = event.getX() - diffX;
            float y = event.getY() - diffY;

            switch(event.getAction()) {
                // Drag start: if tvWord is already in the sentence, its child index equals its
                // slot, because only flowWords precede it. A gap is opened there without animation
                // so the sentence does not jump, then tvWord is moved to the top-left of the main
                // container and shown with padding and a shadow under the pointer.
                case DragEvent.ACTION_DRAG_STARTED: {
                    Logger.log(2, "ACTION_DRAG_STARTED {}", event);
                    dragging = true;
                    playDragDropSound(true);

                    lastValidPosition = -1;

                    int sentenceChildCount = flSentence.getChildCount();

                    for(int i = 0; i < sentenceChildCount; i++) {
                        View child = flSentence.getChildAt(i);
                        if(child == tvWord) {
                            lastValidPosition = i;
                            break;
                        }
                    }

                    if(lastValidPosition != -1) {
                        expandFlowWord(lastValidPosition, false);
                    }

                    ((ViewGroup)tvWord.getParent()).removeView(tvWord);

                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    mainContainer.addView(tvWord, rl);

                    int[] startingPos = new int[2];
                    tvWord.getLocationOnScreen(startingPos);

                    dragTouchPos[0] = (int)event.getX() - startingPos[0] + SHADOW_RADIUS;
                    dragTouchPos[1] = (int)event.getY() - startingPos[1] + SHADOW_RADIUS;

                    tvWord.setPadding(SHADOW_RADIUS, SHADOW_RADIUS, SHADOW_RADIUS, SHADOW_RADIUS);
                    tvWord.setShadowLayer(SHADOW_RADIUS, 0, 0, Color.GRAY);

                    // Translation is the event position minus the container's screen position and
                    // the shadow padding.
                    setViewTranslation(tvWord, event.getX() - mainPos[0] - SHADOW_RADIUS, event.getY() - mainPos[1] - SHADOW_RADIUS);
                    return true;
                }

                case DragEvent.ACTION_DRAG_ENTERED: {
                    Logger.log(2, "ACTION_DRAG_ENTERED {}", event);
                    return true;
                }

                // Each move recomputes the slot, passing the current gap slot so checkPosition can
                // bias its choice towards it; every change of slot, including to -1 which yields
                // an empty text, is recorded as a text state.
                case DragEvent.ACTION_DRAG_LOCATION: {
                    Logger.log(2, "ACTION_DRAG_LOCATION {}", event);
                    int position = checkPosition(x, y, lastValidPosition);

                    if(lastPosition != position) {
                        lastPosition = position;
                        addTextState();
                    }

                    // Only a valid new slot moves the gap: the capital goes back to the first
                    // sentence word when leaving slot 0 and to tvWord when entering it, then all
                    // gaps close and one opens at the new slot. A -1 leaves the old gap open.
                    if(position != lastValidPosition) {
                        if(position != -1) {
                            if(lastValidPosition == 0) {
                                tvWord.uncapitalize();
                                flowWords.get(0).capitalize();
                            }
                            else if(position == 0) {
                                tvWord.capitalize();
                                flowWords.get(0).uncapitalize();
                            }

                            collapseFlowWords(true);
                            expandFlowWord(position, true);
                            lastValidPosition = position;
                        }
                        reposition();
                    }

                    // The floating word is centred on the pointer using its measured size.
                    float tvX = event.getX() - (tvWord.getMeasuredWidth() / 2);
                    float tvY = event.getY() - (tvWord.getMeasuredHeight() / 2);
                    setViewTranslation(tvWord, tvX, tvY);

                    return true;
                }

                case DragEvent.ACTION_DRAG_EXITED: {
                    Logger.log(2, "ACTION_DRAG_EXITED {}", event);
                    return true;
                }

                // On drop, dragging is disabled while the word settles. A drop outside the
                // sentence area, or with no slot and no open gap, returns false, which makes
                // DRAG_ENDED send the word back. Otherwise the slot falls back to the open gap.
                case DragEvent.ACTION_DROP: {
                    Logger.log(2, "ACTION_DRAG_ENDED {}", event);
                    dragging = false;
                    enableDrag(false);

                    if(x < 0 || y < 0) {
                        return false;
                    }
                    droppedPosition = checkPosition(x, y, lastValidPosition);
                    if(droppedPosition == -1) {
                        droppedPosition = lastValidPosition;
                    }
                    if(droppedPosition == -1) {
                        return false;
                    }

                    // The gap is widened again to the full word width, with no line-space cap, in
                    // the direction it already opened, so the whole word fits before the settle
                    // animation runs.
                    if(lastExpandedView != null) {
                        Boolean right = lastExpandedView.getExpandDirection();
                        if(right != null) {
                            lastExpandedView.expand(right, getExpandSize(lastExpandedView, false), true);
                        }
                    }

                    startSettlingAnimation(lastExpandedView);
                    return true;
                }

                // Runs after both successful and failed drops. On failure the word is animated
                // back to the centre of wordContainer, then reparented there and made draggable
                // again unless the item is finished.
                case DragEvent.ACTION_DRAG_ENDED: {
                    Logger.log(2, "ACTION_DRAG_ENDED {}", event);
                    dragging = false;
                    playDragDropSound(false);

                    tvWord.setShadowLayer(0, 0, 0, Color.TRANSPARENT);

                    if(!event.getResult()) {
                        enableDrag(false);

                        // Clearing these makes the code below record lastPosition -1 and collapse
                        // every gap, since no view is exempt.
                        droppedPosition = -1;
                        lastExpandedView = null;

                        int[] translationPos = new int[2];
                        wordContainer.getLocationOnScreen(translationPos);

                        translationPos[0] -= mainPos[0];
                        translationPos[1] -= mainPos[1];

                        Rect parentStart = new Rect();
                        Rect tvStart = new Rect();

                        wordContainer.getDrawingRect(parentStart);
                        tvWord.getDrawingRect(tvStart);

                        // Translation that centres tvWord over wordContainer, relative to the main
                        // container. Example: container at (20,600) relative to main, container
                        // centre (150,40), word centre (60,20) gives (110,620).
                        int newX = translationPos[0] + parentStart.centerX() - tvStart.centerX();
                        int newY = translationPos[1] + parentStart.centerY() - tvStart.centerY();

                        tvWord.animate().translationX(newX).translationY(newY).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if(getActivity() != null && tvWord != null) {
                                    ((ViewGroup)tvWord.getParent()).removeView(tvWord);
                                    resetTvWord();
                                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                                    wordContainer.addView(tvWord, rl);
                                    enableDrag(!finished);
                                    reposition();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                reposition();
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        }).start();
                    }
                    // Moves the capital when the final slot differs from the open gap, using the
                    // same rule as during the move.
                    if(droppedPosition != lastValidPosition) {
                        if(lastValidPosition == 0) {
                            tvWord.uncapitalize();
                            flowWords.get(0).capitalize();
                        }
                        else if(droppedPosition == 0) {
                            tvWord.capitalize();
                            flowWords.get(0).uncapitalize();
                        }
                    }
                    if(droppedPosition != lastPosition) {
                        lastPosition = droppedPosition;
                        addTextState();
                    }
                    // Every gap closes except the one the settle animation is filling.
                    collapseFlowWords(true, lastExpandedView);
                    return true;
                }
            }

            return true;
        }

        /**
         * Detaches tvWord from whichever container holds it, clears drag styling and inserts it
         * into flSentence at the slot; at slot 0 the margin goes on the right because the first
         * word has no left margin, elsewhere it goes on the left. A slot equal to the word count
         * appends it at the end.
         */
        private void putAnswerWord(int position) {
            ((ViewGroup)tvWord.getParent()).removeView(tvWord);
            resetTvWord();
            FlowLayout.LayoutParams fl = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            fl.setMargins(position == 0? 0 : margin, marginTop, position == 0? margin : 0, 0);
            flSentence.addView(tvWord, position, fl);
        }

        /**
         * Moves tvWord linearly from its current translation into the gap. The target is
         * recomputed on every frame from the expanded view's screen position, because that view
         * may still be widening. If the expanded view is still animating at the end, another pass
         * starts from the new translation; otherwise tvWord is inserted into the sentence and the
         * gap is closed without animation.
         */
        private void startSettlingAnimation(final FlowWordView expandedWordView) {
            ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // The start point is captured when the listener is created, that is at the start
                // of each pass.
                private int startedX = (int)tvWord.getTranslationX();
                private int startedY = (int)tvWord.getTranslationY();
                private int[] expandedWordPos = new int[2];
                private int[] mainPos  = new int[2];
                private boolean ending = false;

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Stops all further frames once the fragment has been detached during the
                    // animation.
                    if(ending) {
                        return;
                    }

                    if(getActivity() == null) {
                        ending = true;
                        animator.end();
                        return;
                    }

                    expandedWordView.getLocationOnScreen(expandedWordPos);
                    mainContainer.getLocationOnScreen(mainPos);

                    int expectedX;
                    // When the gap opened on the expanded word's right, the word lands after that
                    // word's right edge plus the margin; otherwise it lands before its left edge,
                    // minus its margin (none for special words) and tvWord's width. Padding is
                    // removed because tvWord still carries the shadow padding.
                    if(expandedWordView.isExpanded(true)) {
                        expectedX = expandedWordPos[0] - mainPos[0] + expandedWordView.getWidth() + margin - tvWord.getPaddingLeft();
                    }
                    else {
                        int margin = expandedWordView.isSpecialChar()? 0 : MoveTextTestFragment.this.margin;
                        expectedX = expandedWordPos[0] - mainPos[0] - margin - tvWord.getWidth() + tvWord.getPaddingRight();
                    }

                    float percentage = (Float)animator.getAnimatedValue();

                    // Linear interpolation: from startedX 300 to expectedX 100 at 0.5 gives 300 +
                    // (-200 × 0.5) = 200.
                    float diffX = (expectedX - startedX) * percentage;
                    float diffY = ((expandedWordPos[1] - mainPos[1] - tvWord.getPaddingTop()) - startedY) * percentage;

                    tvWord.setTranslationX(startedX + diffX);
                    tvWord.setTranslationY(startedY + diffY);
                }
            });

            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(getActivity() != null && tvWord != null) {
                        if(expandedWordView.isAnimating()) {
                            startSettlingAnimation(expandedWordView);
                        }
                        else {
                            expandedWordView.setOnAnimationEndListener(null);
                            putAnswerWord(droppedPosition);
                            expandedWordView.collapse(false);
                            enableDrag(!finished);
                            reposition();
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            va.start();
        }

        /**
         * Removes every trace of dragging, so tvWord lays out normally in its next parent.
         */
        private void resetTvWord() {
            tvWord.setTranslationX(0);
            tvWord.setTranslationY(0);
            tvWord.setPadding(0,0,0,0);
            tvWord.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
        }

        /**
         * Opens the gap for a slot. The end slot widens the last word to the right. Otherwise the
         * previous word widens right if allowed and the capped gap is at least a third of tvWord's
         * width; if not, the word at the slot widens to the left. Example: tvWord 150 wide gives a
         * 50 minimum, so a line with only 40 free falls back to the left side.
         */
        public void expandFlowWord(int position, boolean animate) {
            if(position >= flowWords.size()) {
                lastExpandedView = flowWords.get(flowWords.size() - 1);
                lastExpandedView.expand(true, getExpandSize(lastExpandedView, true), animate);
                return;
            }
            FlowWordView wordView;
            if(position > 0) {
                wordView = flowWords.get(position - 1);
                if(wordView.isHandleExpandRight()) {
                    // The animate flag is also passed as checkAvailableSpace, so only animated
                    // expansions are capped by the free line space.
                    int expandSize = getExpandSize(wordView, animate);
                    int maxSize = tvWord.getWidth() / 3;
                    if(expandSize >= maxSize) {
                        lastExpandedView = wordView;
                        lastExpandedView.expand(true, expandSize, animate);
                        return;
                    }
                }
            }
            lastExpandedView = flowWords.get(position);
            lastExpandedView.expand(false, getExpandSize(lastExpandedView, true), animate);
        }

        /**
         * Gap width is tvWord's width without padding plus the margins of whichever layout params
         * it currently has, optionally capped by the free space on the word's line. Example: width
         * 200, padding 25 each side, no margins gives 150; with 120 free it returns 120.
         */
        private int getExpandSize(FlowWordView wordCls, boolean checkAvailableSpace) {
            int margins = 0;

            if(tvWord.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)tvWord.getLayoutParams();
                margins = rlp.leftMargin + rlp.rightMargin;
            }
            else if(tvWord.getLayoutParams() instanceof FlowLayout.LayoutParams) {
                FlowLayout.LayoutParams fp = (FlowLayout.LayoutParams)tvWord.getLayoutParams();
                margins = fp.leftMargin + fp.rightMargin;
            }

            int expectedSize = tvWord.getWidth() - tvWord.getPaddingLeft() - tvWord.getPaddingRight() + margins;
            if(checkAvailableSpace) {
                int space = getLineAvailableSpace(wordCls);
                return Math.min(space, expectedSize);
            }
            return expectedSize;
        }

        // Free width left on the line that holds the given word.
        private int getLineAvailableSpace(FlowWordView wordCls) {
            // Walks flSentence with the same clean-width wrapping as reposition and stops at the
            // first wrap after the given word; if the word is never found, the free space of the
            // last line is returned.
            int lineUsed = 0;
            int lineWidth = flSentence.getWidth() - flSentence.getPaddingStart() - flSentence.getPaddingEnd();
            int flSize = flSentence.getChildCount();
            int foundPosition = -1;

            for(int i = 0; i < flSize; i++) {
                FlowWordView fl = (FlowWordView)flSentence.getChildAt(i);
                int wordSize = fl.getCleanFullWidth();
                int lineWithWord = lineUsed + wordSize;

                if(lineWithWord > lineWidth) {
                    if(foundPosition >= 0) {
                        break;
                    }
                    else {
                        lineUsed = wordSize;
                    }
                }
                else {
                    lineUsed = lineWithWord;
                }

                if(fl == wordCls) {
                    foundPosition = i;
                }
            }
            return lineWidth - lineUsed;
        }

        private void collapseFlowWords(boolean animate) {
            collapseFlowWords(animate, null);
        }

        /**
         * Closes every sentence word's gap except the optional one given; null closes them all.
         */
        private void collapseFlowWords(boolean animate, FlowWordView except) {
            int flowWordsSize = flowWords.size();
            for(int i = 0; i < flowWordsSize; i++) {
                FlowWordView wordView = flowWords.get(i);
                if(wordView != except) {
                    wordView.collapse(animate);
                }
            }
        }

        // Insert position for the dragged word at the given point, or -1 if none matches.
        private int checkPosition(float x, float y, int currentPosition) {
            // Coordinates are in flSentence space, as converted in onDrag.
            if(x < 0 || y < 0)
                return -1;

            int rows = 0;
            int flowWordsSize = flowWords.size();
            int lastTop = 0;

            for(int i = 0; i < flowWordsSize; i++) {
                FlowWordView wordView = flowWords.get(i);
                Rect r = new Rect();
                wordView.getHitRect(r);

                if(i == 0) {
                    lastTop = r.top;
                }
                else {
                    if(lastTop != r.top) {
                        rows++;
                        lastTop = r.top;
                    }
                }

                // The vertical hit band grows by a quarter of the word's height above and below.
                // Example: top 100, bottom 140 gives centre 120 and a scope of 10, so the band is
                // 90 to 150.
                int additionalScope = (int)((r.centerY() - r.top) * 0.5);

                if(r.top - additionalScope < y && r.bottom + additionalScope > y) {
                    // Moves the centre test by one pixel, depending on whether the current slot
                    // lies after this word, so the slot does not flicker when the pointer rests on
                    // a word's centre.
                    int toCheckX = currentPosition > i ? -1 : 1;
                    if(x < r.centerX() + toCheckX) {
                        return i;
                    }
                    // Past the centre of the last word the slot is the end, unless that word is
                    // punctuation, in which case it stays in front of it.
                    if(i == flowWordsSize - 1) {
                        if(wordView.isSpecialChar()) {
                            return i;
                        }
                        return flowWordsSize;
                    }
                }
                else if(rows > 0) {
                    if (r.top > y) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * The start and end of a drag each play their own short sound.
         */
        private void playDragDropSound(boolean isStart) {
            String sound = isStart ? DRAG_START_SOUND : DRAG_END_SOUND;
            SoundUtils.getInstance().playSound(getContext(), sound);
        }
    }

    /**
     * Sets both translations in one call and logs them.
     */
    private void setViewTranslation(View view, float x, float y) {
        view.setTranslationX(x);
        view.setTranslationY(y);
        Logger.log(2, "setViewTranslation {},{}", x, y);
    }

    /**
     * A touch down starts a platform drag with a 1×1 shadow touched at its corner, so the system
     * shadow is effectively invisible and the visible feedback is tvWord itself, moved in onDrag.
     * Only the down event is consumed.
     */
    private View.OnTouchListener touchDragListener = (v, event) ->  {
        if(event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewCompat.startDragAndDrop(v, null, new View.DragShadowBuilder() {
                @Override
                public void onProvideShadowMetrics(Point outShadowSize, Point outTouchPoint) {
                    outShadowSize.set(1,1);
                    outTouchPoint.set(0,0);
                }
            }, null, 0);
            return true;
        }
        return false;
    };

}

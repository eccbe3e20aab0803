/*
 * A fill-in-the-blank sentence test. Each underscore token in the item's sentence becomes an input
 * box inside a flowing row of word labels, and the item picture is scaled to the container height.
 * The input box stays disabled until the instruction audio finishes or a saved state is restored.
 * While the external keyboard is shown, the content is shifted up and the picture area is
 * shortened so that the sentence and image stay above the keyboard. The entered text becomes the
 * response, and it is saved and restored across recreation through `KEY_ANSWER` and the playback
 * flag.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.TestEditText;
import com.melvivik.tell.keyboard.KeyboardCallbacks;
import com.melvivik.tell.keyboard.WidgetUtils;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemCompleteSentence;
import com.melvivik.tell.utils.FontCache;
import com.evsara.mdt.test.responses.Response;

import org.apmem.tools.layouts.FlowLayout;

public class CompleteSentenceTestFragment extends AbstractPlainTextTestFragment implements KeyboardCallbacks {

    public static final String TAG = CompleteSentenceTestFragment.class.getSimpleName() + "Tag";
    /**
     * Bundle key for the typed answer, written in `onSaveInstanceState` and read back in
     * `prepareView`.
     */
    private static final String KEY_ANSWER = "KEY_ANSWER";
    @BindView(R.id.flSentence)
    FlowLayout flSentence;
    /**
     * Not bound from the layout: `prepareSentence` creates it. When the sentence has several
     * underscore tokens, this ends up as the last box created. It stays null when there are none,
     * which is why each use checks for null.
     */
    EditText etWord;
    @BindView(R.id.ivPicture)
    ImageView ivPicture;
    @BindView(R.id.vgTestContainer)
    ViewGroup vgTestContainer;
    @BindView(R.id.svImageContent)
    ScrollView svImageContent;
    private TELLItemCompleteSentence item;

    public static CompleteSentenceTestFragment newInstance(TELLItem item, int currentItemNumber, int allItemsNumber, boolean shouldInvokeInstructions, boolean isSingleItemTest) {
        CompleteSentenceTestFragment fragment = new CompleteSentenceTestFragment();
        prepareArguments(item, currentItemNumber, allItemsNumber, shouldInvokeInstructions, isSingleItemTest, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Registers for keyboard show and hide callbacks. The listener is removed again in
        // `onDestroyView`, so the pair follows the view's lifetime.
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
        // `focusEditTextOnRestore` is true only while the keyboard was last reported shown.
        // Resuming then puts focus back in the box with the cursor after the last character.
        if (etWord != null && focusEditTextOnRestore) {
            etWord.requestFocus();
            etWord.setSelection(etWord.getText().length());
        }
    }

    @Override
    public void prepareView(View view, final Bundle savedInstanceState) {
        // The item must already be in the arguments under `ItemKey`. The sentence is built before
        // any answer is restored, so that `etWord` exists when `resetAnswer` writes into it.
        item = (TELLItemCompleteSentence) getArguments().getSerializable("ItemKey");
        prepareSentence(item.getSentenceText());
        // The assignment inside the condition restores `playbackCompleted` from the bundle. The
        // saved answer is put back only when playback had finished; otherwise the fields stay
        // disabled.
        if (savedInstanceState != null && (playbackCompleted = savedInstanceState.getBoolean("KEY_PLAYBACK_COMPLETED", false))) {
            // on device rotation, restore entered answer
            resetAnswer(savedInstanceState.getString(KEY_ANSWER, null));
        } else if (savedInstanceState == null) {
            // on first start, play instructions
            invokeInstructions();
        }

        // Runs once after the first layout pass, because the container height is zero until then
        // and the image is scaled to it.
        vgTestContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Bitmap bitmap = BitmapFactory.decodeFile(item.getImageFilePath());
                if (bitmap != null) {
                    // Scales to the container height and keeps the aspect ratio. For example, a
                    // 400x300 bitmap in a 600-pixel-tall container gives scale 2 and an 800x600
                    // result. A file that fails to decode leaves the image empty.
                    float scale = (float) vgTestContainer.getHeight() / bitmap.getHeight();
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), vgTestContainer.getHeight(), true);
                    ivPicture.setImageBitmap(scaled);
                }
                // The listener removes itself so that later layout passes do not decode and scale
                // the bitmap again. The older method name is used below API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    vgTestContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    vgTestContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Only after recreation, and after layout is ready, is the base class asked
                // whether a pending next action must be replayed.
                if (savedInstanceState != null) {
                    checkIfNextClickedIsNeeded();
                }
            }
        });
    }

    /**
     * Puts a restored answer back and unlocks the test: the next button is on, the speaker icon is
     * off, and input is allowed.
     */
    private void resetAnswer(String answer) {
        if (etWord != null) {
            etWord.setText(answer);
        }
        parentFragment.changeNextButtonState(true);
        parentFragment.changeSpeakerIconState(false);
        setEditTextEnabled(true);
    }

    private void invokeInstructions() {
        // With no prompt file, or with instructions turned off, the playback-completed path is
        // posted after a short delay instead, so the input still gets enabled.
        if (item.getAudioPromptFilepath() != null && playInstruction) {
            playAudioFile(item.getAudioPromptFilepath(), 1000L);
        } else {
            postAudioPlaybackCompleted(200L);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    protected String getFinalTextForResponse() {
        // Gives an empty response when the sentence had no blank.
        return etWord != null ? etWord.getText().toString() : "";
    }

    private void prepareSentence(String sentenceText) {
        // Splits on single spaces, so consecutive spaces produce empty tokens and therefore empty
        // labels. Rebuilding starts from an empty layout, so repeated calls do not duplicate
        // words.
        String[] dividedByWord = sentenceText.trim().split(" ");
        flSentence.removeAllViews();
        for (String word : dividedByWord) {
            // Any token holding an underscore is a blank, and the letters left after the
            // underscores are removed follow the box. For example, "__ing" gives a box followed by
            // the label "ing", while "___" gives a box alone.
            if (word.contains("_")) {
                String shownWord = word.replaceAll("_", "");
                boolean hasText = !TextUtils.isEmpty(shownWord);
                // The right margin is requested only when no suffix label follows, so a suffix
                // sits directly against the box.
                etWord = createEditText(!hasText);
                flSentence.addView(etWord);
                if (hasText) {
                    TextView tvWord = createTextView();
                    tvWord.setText(shownWord);
                    flSentence.addView(tvWord);
                }
            } else {
                TextView tvWord = createTextView();
                tvWord.setText(word);
                flSentence.addView(tvWord);
            }
        }
    }

    private TextView createTextView() {
        TextView tvWord = new TextView(getContext());
        float textSize = getResources().getDimension(R.dimen.complete_sentence_text_size);
        tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        Typeface typeface = FontCache.getInstance().get("Textbook");
        tvWord.setTypeface(typeface);
        tvWord.setTextColor(Color.BLACK);
        int textPadding = (int) getResources().getDimension(R.dimen.complete_sentence_text_margin);
        tvWord.setPadding(textPadding, 0, textPadding, 0);
        return tvWord;
    }

    private EditText createEditText(boolean withRightMargin) {
        // A `TestEditText` is created rather than a plain `EditText`.
        EditText etWord = new TestEditText(getContext());
        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        int textMargin = (int) getResources().getDimension(R.dimen.complete_sentence_edit_text_margin);
        // right margin only when no text follows the input box in the same sentence part
        lp.setMargins(textMargin, textMargin, withRightMargin ? textMargin : 0, textMargin);
        etWord.setLayoutParams(lp);
        float editTextSize = getResources().getDimension(R.dimen.complete_sentence_edit_text_size);
        etWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, editTextSize);
        Typeface typeface = FontCache.getInstance().get("Textbook");
        etWord.setTypeface(typeface);
        etWord.setTextColor(Color.BLACK);
        etWord.setBackgroundResource(R.drawable.edit_text_enabled);

        etWord.setGravity(Gravity.CENTER);

        // attach external keyboard
        if (keyboardControllerContainer != null) {
            // Attaches the box to the external keyboard controller when one is present, so input
            // comes from that keyboard.
            keyboardControllerContainer.attachKeyboard(etWord);
        }

        // Limits the answer to 15 characters and fixes the box width at 6 ems on one line, so the
        // row does not reflow while the user types.
        etWord.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        etWord.setMaxEms(6);
        etWord.setMinEms(6);
        etWord.setSingleLine(true);
        etWord.setEnabled(false);  // block answer before audio file play
        return etWord;
    }

    private void setEditTextEnabled(boolean enable) {
        if (etWord != null) {
            etWord.setEnabled(enable);
        }
    }

    @Override
    protected boolean onPlaybackCompleted() {
        setEditTextEnabled(true);
        // Sets the flag that `onSaveInstanceState` stores, so rotation after the audio finishes
        // restores an enabled, filled-in box.
        playbackCompleted = true;
        return true;
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason completionReason) {
        // Locks the input before the base class records the response.
        setEditTextEnabled(false);
        super.finalizeQuestion(completionReason);
    }

    @Override
    public void onKeyboardShown(KeyboardView keyboardView) {
        translateContent(keyboardView);
        focusEditTextOnRestore = true;
    }

    @Override
    public void onKeyboardHidden(KeyboardView keyboardView) {
        restoreContent();
        focusEditTextOnRestore = false;
    }

    private void translateContent(KeyboardView keyboardView) {
        // `yRoot` is the keyboard's top edge on screen. The sentence bottom plus the parent's
        // bottom padding must stay above it.
        int[] keyboardCoords = WidgetUtils.getLocationOnScreen(keyboardView);
        int[] editTextCoords = WidgetUtils.getLocationOnScreen(flSentence);
        int yRoot = keyboardCoords[1];
        int yTestEditText = editTextCoords[1] + flSentence.getMeasuredHeight();
        int testContainerPaddingBottom = ((ViewGroup) flSentence.getParent()).getPaddingBottom();
        // For example, a keyboard top at 1200 and a sentence bottom at 1150 with 80 padding gives
        // 1230, so the container moves up by 30. Nothing moves if the sentence already clears the
        // keyboard.
        if (yRoot < yTestEditText + testContainerPaddingBottom) {
            int distance = yTestEditText - yRoot + testContainerPaddingBottom;
            vgTestContainer.setTranslationY(-distance);
        }
        int[] imageViewCoords = WidgetUtils.getLocationOnScreen(svImageContent);
        ViewGroup.LayoutParams layoutParams = svImageContent.getLayoutParams();
        int imageViewBottomY = imageViewCoords[1] + svImageContent.getHeight();
        int distanceY = imageViewBottomY - yRoot;
        // Shortens the picture scroll area by the amount its bottom overlaps the keyboard. A
        // bottom at 1500 with a keyboard top at 1200 removes 300 pixels.
        layoutParams.height = svImageContent.getHeight() - distanceY;
        svImageContent.setLayoutParams(layoutParams);
    }

    private void restoreContent() {
        // Undoes both changes from `translateContent`: no shift, and the scroll area goes back to
        // filling its parent.
        vgTestContainer.setTranslationY(0);
        ViewGroup.LayoutParams layoutParams = svImageContent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        svImageContent.setLayoutParams(layoutParams);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same literal key that `prepareView` reads. A null answer is stored when no
        // input box exists.
        outState.putBoolean("KEY_PLAYBACK_COMPLETED", playbackCompleted);
        outState.putString(KEY_ANSWER, etWord == null ? null : etWord.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_complete_sentence;
    }
}

/*
 * A free-text picture description test. Once the image container is laid out, the picture is
 * scaled to its height. Then either the instruction audio is started, or, on resume, the input and
 * buttons are set to match whether media is still playing. While the external keyboard is shown,
 * the description box and image scroll area are shortened to end at the keyboard's top edge, and
 * hiding the keyboard restores them. Finishing with an empty answer is refused once with a warning
 * dialog, and the dialog's OK button puts focus back in the description box.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.keyboard.KeyboardCallbacks;
import com.melvivik.tell.keyboard.WidgetUtils;
import com.melvivik.tell.test.items.TELLItem;
import com.melvivik.tell.test.items.TELLItemDescribePicture;
import com.evsara.mdt.media.MediaManager;
import com.evsara.mdt.test.responses.Response;

public class DescribePictureTestFragment extends AbstractPlainTextTestFragment implements KeyboardCallbacks {

    public static final String TAG = DescribePictureTestFragment.class.getSimpleName() + "Tag";
    @BindView(R.id.ivPictureToDescribe)
    ImageView ivPictureToDescribe;
    @BindView(R.id.etDescription)
    EditText etDescription;
    @BindView(R.id.svImageContent)
    ScrollView svContent;
    @BindView(R.id.vImageContent)
    RelativeLayout vImageContent;
    private TELLItemDescribePicture item;
    /**
     * Makes the empty-answer warning appear at most once per fragment instance, so a second
     * attempt is allowed to finish.
     */
    private boolean warningMessageShown;

    public static DescribePictureTestFragment newInstance(TELLItem item, int currentItemNumber, int allItemsNumber, boolean shouldInvokeInstructions, boolean isSingleItemTest) {
        DescribePictureTestFragment fragment = new DescribePictureTestFragment();
        prepareArguments(item, currentItemNumber, allItemsNumber, shouldInvokeInstructions, isSingleItemTest, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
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
        if (etDescription != null && focusEditTextOnRestore) {
            etDescription.requestFocus();
            etDescription.setSelection(etDescription.getText().length());
        }
    }

    @Override
    public void prepareView(View view, final Bundle savedInstanceState) {
        item = (TELLItemDescribePicture) getArguments().getSerializable("ItemKey");

        // scale the picture to the container height once its layout is known
        vImageContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Scales the image to the container height and keeps the aspect ratio. For
                // example, a 400x300 image in a 600-pixel container becomes 800x600.
                Bitmap bitmap = BitmapFactory.decodeFile(item.getImageFilePath());
                if (bitmap != null) {
                    float scale = (float) vImageContent.getHeight() / bitmap.getHeight();
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), vImageContent.getHeight(), true);
                    ivPictureToDescribe.setImageBitmap(scaled);
                }

                // On a fresh start, the instructions play after a 1.5-second delay, or the
                // completed path is posted when there is no prompt or instructions are off. On
                // resume, the controls are instead set to match the current media state.
                if (!forResume) {
                    // play test instructions
                    if (item.getAudioPromptFilepath() != null && playInstruction) {
                        playAudioFile(item.getAudioPromptFilepath(), 1500L);
                    } else {
                        postAudioPlaybackCompleted(200L);
                    }
                } else {
                    if (!MediaManager.getInstance().isMediaPlaying()) {
                        // enable test elements
                        parentFragment.changeNextButtonState(true);
                        parentFragment.changeSpeakerIconState(false);
                        etDescription.setEnabled(true);
                    } else {
                        // disable test elements
                        parentFragment.changeNextButtonState(false);
                        parentFragment.changeSpeakerIconState(true);
                        etDescription.setEnabled(false);
                    }
                }

                // Removing the listener keeps the decode and the instruction start to the first
                // layout pass only.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    vImageContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    vImageContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (savedInstanceState != null) {
                    checkIfNextClickedIsNeeded();
                }
            }
        });
    }

    @Override
    protected Number getProperItemId() {
        return item.getItemId();
    }

    @Override
    protected boolean onPlaybackCompleted() {
        etDescription.setEnabled(true);
        return true;
    }

    @Override
    public boolean canFinalizeQuestion(boolean xButtonClicked) {
        // Closing with the X button is always allowed, with no check on the answer.
        if (xButtonClicked) return true;

        boolean answerSpecified = !TextUtils.isEmpty(etDescription.getText());

        if (!warningMessageShown && !answerSpecified) {
            warningMessageShown = true;
            // Integer division drops the last digit of the group id. For example, 30523 gives
            // 3052, which selects the story warning. Every other value, including 3051, uses the
            // picture warning.
            int groupId = item.getGroupId().intValue() / 10;
            if (groupId == 3051) {
                showOkDialog(-1, R.string.describe_picture_warning);
            } else if (groupId == 3052) {
                showOkDialog(-1, R.string.describe_story_warning);
            } else {
                showOkDialog(-1, R.string.describe_picture_warning);
            }
            // Finishing is blocked once so that the user sees the dialog.
            return false;
        }
        return true;
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason completionReason) {
        etDescription.setEnabled(false);
        super.finalizeQuestion(completionReason);
    }

    @Override
    protected String getFinalTextForResponse() {
        return etDescription.getText().toString();
    }

    @Override
    public void onKeyboardShown(KeyboardView keyboardView) {
        // The cursor is shown only while the keyboard is up, and `focusEditTextOnRestore` records
        // this so `onResume` can refocus.
        resizeEditText(keyboardView);
        focusEditTextOnRestore = true;
        etDescription.setCursorVisible(true);
    }

    @Override
    public void onKeyboardHidden(KeyboardView keyboardView) {
        restoreEditText();
        focusEditTextOnRestore = false;
        etDescription.setCursorVisible(false);

        // used to move focus out from EditText
        ivPictureToDescribe.requestFocus();
    }

    @Override
    public void onOkButtonClick(String fragmentTag) {
        // Clearing and requesting focus again makes the box regain focus after the dialog closes.
        etDescription.clearFocus();
        etDescription.requestFocus();
    }

    private void resizeEditText(KeyboardView keyboardView) {
        int[] keyboardCoords = WidgetUtils.getLocationOnScreen(keyboardView);
        int[] editTextCoords = WidgetUtils.getLocationOnScreen(etDescription);
        int yRoot = keyboardCoords[1];
        int yTestEditText = editTextCoords[1] + etDescription.getHeight();
        // Shrinks the box only if its bottom falls below the keyboard top. For example, a bottom
        // at 1300 with the keyboard at 1200 removes 100 pixels.
        if (yTestEditText > yRoot) {
            ViewGroup.LayoutParams layoutParams = etDescription.getLayoutParams();
            int distance = yTestEditText - yRoot;
            layoutParams.height = etDescription.getHeight() - distance;
            etDescription.setLayoutParams(layoutParams);
        }
        int[] imageViewCoords = WidgetUtils.getLocationOnScreen(svContent);
        ViewGroup.LayoutParams layoutParams = svContent.getLayoutParams();
        int imageViewBottomY = imageViewCoords[1] + svContent.getHeight();
        int distanceY = imageViewBottomY - yRoot;
        // Sets the scroll area height so that its bottom lines up with the keyboard top.
        layoutParams.height = svContent.getHeight() - distanceY;
        svContent.setLayoutParams(layoutParams);
    }

    /**
     * Returns both views to filling their parent, which undoes `resizeEditText`.
     */
    private void restoreEditText() {
        ViewGroup.LayoutParams layoutParams = etDescription.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        etDescription.setLayoutParams(layoutParams);

        layoutParams = svContent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        svContent.setLayoutParams(layoutParams);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_describe_picture;
    }
}

/*
 * Runs a test in which the user draws over a background image after an audio prompt. After the
 * first layout, the image's on-screen scale sizes a drawing view and an eraser button as fractions
 * of the image. The end of the prompt turns drawing on and stamps the response's start time, and
 * finalizing turns it off. The drawn paths, dates and completion reason go into one path response,
 * which is appended to the inherited responses list. Edit mode and the response survive recreation
 * through the saved bundle, and subclasses supply the image, the prompt and the start delay.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivik.tell.R;
import com.melvivik.tell.components.DrawTextView;
import com.melvivik.tell.components.asynctasks.AsyncBitmapLoader;
import com.melvivik.tell.test.response.TELLTrackPathResponse;
import com.evsara.mdt.test.responses.Response;

import java.util.Calendar;

public abstract class DrawTextFragment extends AbstractXMLTestFragment implements AsyncBitmapLoader.AsyncBitmapLoaderListener, DrawTextView.DrawTextListener {

    private static final String TAG = "DrawTextFragment";

    private static final String EDIT_MODE = "EDIT_MODE";
    private static final String PATH_RESPONSE = "PATH_RESPONSE";
    private static final int LEVEL_ERASER = 1;
    private static final int LEVEL_UNDO = 2;

    private static final float DRAW_AREA_WIDTH_PERCENTAGE = 0.886f;
    private static final float DRAW_AREA_HEIGHT_PERCENTAGE = 0.3908f;
    private static final float ERASER_WIDTH_PERCENTAGE = 0.0444f;
    private static final float ERASER_MARGIN_RIGHT_PERCENTAGE = 0.0341f;
    private static final float ERASER_MARGIN_BOTTOM_PERCENTAGE = 0.215f;

    @BindView(R.id.ivDrawTextBg)
    ImageView ivTextBg;

    @BindView(R.id.vDrawText)
    DrawTextView vDrawText;

    @BindView(R.id.rlDrawText)
    RelativeLayout rlDrawText;

    @BindView(R.id.ivEraser)
    ImageView ivEraser;

    private AsyncBitmapLoader asyncBitmapLoader;
    private boolean edit;
    private TELLTrackPathResponse response;

    @Override
    public void prepareView(View view, Bundle savedInstanceState) {

        // On recreation the response saved in onSaveInstanceState is reused, so its start date
        // survives. Otherwise a new response is tagged with the item and group ids.
        if (savedInstanceState != null) {
            response = savedInstanceState.getParcelable(PATH_RESPONSE);
        } else {
            response = new TELLTrackPathResponse();
            response.setItemId(item.getItemId());
            response.setGroupId(item.getGroupId());
        }
        vDrawText.setDrawTextListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bitmap is decoded at full size on the calling thread. Its pixel size, times the
        // view's scale, gives the on-screen image size that setup uses.
        Bitmap bitmap = BitmapFactory.decodeFile(getImageFilepath());

        if (savedInstanceState != null) {
            edit = savedInstanceState.getBoolean(EDIT_MODE);
        }

        ivTextBg.setImageBitmap(bitmap);
        // The image scale is known only after layout; size the drawing area from it once.
        ivTextBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                float[] matrixValues = new float[9];
                ivTextBg.getImageMatrix().getValues(matrixValues);

                // setup applies one factor to both axes, so a non-uniform scale stops with an
                // exception instead of misplacing the drawing area.
                if (matrixValues[Matrix.MSCALE_X] != matrixValues[Matrix.MSCALE_Y]) {
                    throw new IllegalStateException("Scaling issue, image should be scaled with same propotions. Check layout!");
                }

                float scale = matrixValues[Matrix.MSCALE_X];

                setup(bitmap.getHeight(), bitmap.getWidth(), scale);

                // Removing the listener makes this block run only on the first layout pass. Below
                // Jelly Bean the older method name is required.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    ivTextBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ivTextBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // This runs after setup, which disabled drawing and reset the eraser icon, so the
                // restored edit mode and icon level must be applied here. A fresh start plays the
                // prompt instead, and drawing is enabled only when the prompt completes.
                if (savedInstanceState == null) {
                    playAudioFile(getAudioFilepath(), getStartDelay());
                } else if (edit) {
                    enableEdit(true);
                    if (vDrawText.isPrevPath()) {
                        ivEraser.setImageLevel(LEVEL_UNDO);
                    } else {
                        ivEraser.setImageLevel(LEVEL_ERASER);
                    }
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

    protected abstract String getImageFilepath();

    protected abstract String getAudioFilepath();

    protected abstract int getStartDelay();

    private void loadBitmap(String filepath) {
        cancelLoadingBitmap();

        asyncBitmapLoader = new AsyncBitmapLoader(ivTextBg, filepath, rlDrawText.getWidth(), rlDrawText.getHeight(), this);
        asyncBitmapLoader.execute();
    }

    private void cancelLoadingBitmap() {
        if (asyncBitmapLoader != null) {
            asyncBitmapLoader.cancel(true);
            asyncBitmapLoader = null;
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_draw_text;
    }

    @Override
    public void onBitmapLoaded(int originalWidth, int originalHeight, int bitmapWidth, int bitmapHeight) {
        setup((float) bitmapHeight, (float) bitmapWidth, (float) bitmapHeight / (float) originalHeight);
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // The start date marks when drawing becomes possible, not when the fragment opened.
        response.setStartDate(Calendar.getInstance().getTime());
        enableEdit(true);
        return true;
    }

    @Override
    public void finalizeQuestion(Response.CompletionReason reason) {
        super.finalizeQuestion(reason);

        // Drawing is disabled only after the superclass has finalized the question.
        enableEdit(false);
    }

    private void enableEdit(boolean enable) {
        edit = enable;

        vDrawText.setDrawEnable(enable);
        ivEraser.setEnabled(enable);
    }

    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        // The tracked paths are collected from the drawing view at this moment. The same response
        // object that was kept across recreation is appended to the inherited responses list.
        response.setCompletionReason(completionReason);
        response.setEndDate(Calendar.getInstance().getTime());
        response.setObjectsPaths(vDrawText.getTrackers());

        responses.add(response);
    }

    @OnClick(R.id.ivEraser)
    public void onEraserClicked() {

        // One button toggles between two actions, and its image level shows which one it offers
        // next. If the view reports a previous path, the click undoes and shows the eraser icon.
        // Otherwise it clears the drawing with cleanPath(true) and shows the undo icon.
        if (vDrawText.isPrevPath()) {
            ivEraser.setImageLevel(LEVEL_ERASER);
            vDrawText.undoPath();
        } else {
            ivEraser.setImageLevel(LEVEL_UNDO);
            vDrawText.cleanPath(true);
        }
    }

    @Override
    public void onDrawStarted() {
        // Starting a new stroke resets the button to the eraser icon.
        ivEraser.setImageLevel(LEVEL_ERASER);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The edit flag is read back in onViewCreated and the response in prepareView.
        outState.putBoolean(EDIT_MODE, edit);
        outState.putParcelable(PATH_RESPONSE, response);
    }

    /**
     * Sizes the drawing area and the eraser as fractions of the scaled image; the fake top margin
     * is the scaled image height left above the area. Example: an 800x1000 bitmap at scale 0.5
     * gives a 354x195 area, a fake top margin of 500 − 195 = 305, a 17-pixel eraser, a right
     * margin of 13 and a bottom margin of 107. Drawing and the eraser both start disabled.
     */
    private void setup(float height, float width, float scale) {

        ViewGroup.LayoutParams lp = vDrawText.getLayoutParams();
        lp.height = (int) (height * getDrawAreaHeightPercentage() * scale);
        lp.width = (int) (width * DRAW_AREA_WIDTH_PERCENTAGE * scale);
        vDrawText.setLayoutParams(lp);
        vDrawText.setDrawEnable(false);
        vDrawText.setScale(scale);
        vDrawText.setFakeTopMargin(height * scale - lp.height);

        RelativeLayout.LayoutParams elp = (RelativeLayout.LayoutParams) ivEraser.getLayoutParams();
        elp.height = elp.width = (int) (width * ERASER_WIDTH_PERCENTAGE * scale);
        elp.setMargins(0, 0, (int) (width * ERASER_MARGIN_RIGHT_PERCENTAGE * scale), (int) (height * ERASER_MARGIN_BOTTOM_PERCENTAGE * scale));
        ivEraser.setLayoutParams(elp);
        ivEraser.setImageLevel(LEVEL_ERASER);
        ivEraser.setEnabled(false);
    }

    /**
     * Subclasses override this to change the drawing area's share of the image height; the width
     * share stays fixed.
     */
    protected float getDrawAreaHeightPercentage() {
        return DRAW_AREA_HEIGHT_PERCENTAGE;
    }
}

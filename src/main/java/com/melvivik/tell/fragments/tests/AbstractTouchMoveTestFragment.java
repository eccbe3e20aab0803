/*
 * Shows a background picture scaled to fit its ImageView and sizes a container to match the scaled
 * bitmap. It places draggable images in that container and records touches and drags on them into
 * a touch response or a path response. loadAndSetupTest decodes the bitmap and waits for the first
 * global layout pass to read the uniform scale from the image matrix. It then calls addSubImages,
 * which builds one DraggableImageView per element and reapplies any saved state found by element
 * name. The fragment is the listener for those views: touches go into currentTouchResponse, and
 * each drag builds a TELLPathTracker that is added to currentPathResponse when the drag ends.
 * isTouchResponse decides which of the two responses addResponse closes, and onSaveInstanceState
 * and prepareView carry the state across recreation.
 */
package com.melvivik.tell.fragments.tests;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.melvivik.tell.R;
import com.melvivik.tell.components.DraggableImageView;
import com.melvivik.tell.test.customobjects.TELLInteractiveImageElement;
import com.melvivik.tell.test.customobjects.TELLPathTracker;
import com.melvivik.tell.test.response.TELLTouchResponse;
import com.melvivik.tell.test.response.TELLTrackPathResponse;
import com.evsara.mdt.test.responses.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Helper abstract class for all test fragments based on touch/move events.
 * It provides handling of adding draggable images to the pictures container and layout placement
 * <p/>
 */
public abstract class AbstractTouchMoveTestFragment extends AbstractTestFragment implements DraggableImageView.DraggableImageViewListener {

    /**
     * Bundle keys that onSaveInstanceState writes and prepareView reads back, so each key must
     * stay identical in both places.
     */
    private static final String STATE_PREPARE_ITEM_RESPONSE = "STATE_PREPARE_ITEM_RESPONSE";
    private static final String CURRENT_TOUCH_RESPONSE = "CURRENT_TOUCH_RESPONSE";
    private static final String CURRENT_PATH_RESPONSE = "CURRENT_PATH_RESPONSE";
    private static final String STATE_IMAGES = "STATE_IMAGES";
    private static final String PREPARE_NEXT_SECTION_PENDING = "PREPARE_NEXT_SECTION_PENDING";

    // flag to set in subclass during prepareView to force prepareItemResponse creation when draggable imageviews are ready
    protected boolean prepareItemResponse;

    /**
     * Filled from the saved Bundle in prepareView and searched by getImageSavedState when
     * addSubImages rebuilds the views.
     */
    protected ArrayList<DraggableImageView.DraggableImageViewSavedState> imageViewsSavedStates;

    /**
     * Restored from the Bundle; when true on a restored setup, the layout callback calls
     * prepareNextSection once the images and responses exist.
     */
    protected boolean prepareNextSectionPending;

    @BindView(R.id.ivTestBackground)
    protected ImageView ivTestBackground;

    /**
     * Null until addSubImages runs and replaced by a new list on every call, so per-view state
     * lives only as long as the views.
     */
    protected ArrayList<DraggableImageView> imageViews;

    @BindView(R.id.rlTestPicturesContainer)
    protected RelativeLayout rlTestPicturesContainer;

    protected Bitmap bitmap;

    /**
     * Uniform scale the ImageView applied to the bitmap, read from its image matrix during layout
     * and passed to every DraggableImageView; for example, a 1000px-wide bitmap drawn 500px wide
     * gives 0.5.
     */
    protected float scaleFactor;

    protected TELLTouchResponse currentTouchResponse;
    protected TELLTrackPathResponse currentPathResponse;
    /**
     * Tracks the drag in progress; each drag start replaces it and drag end hands it to
     * currentPathResponse.
     */
    protected TELLPathTracker pathTracker;

    /**
     * Selects which response addResponse stamps and stores: true for currentTouchResponse, false
     * for currentPathResponse.
     */
    protected abstract boolean isTouchResponse();

    protected abstract void initResponse();

    protected abstract void prepareItemResponse();

    /**
     * Only restores fields here; no views are built until loadAndSetupTest's layout callback runs
     * addSubImages.
     */
    @Override
    public void prepareView(View rootView, @Nullable Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            imageViewsSavedStates = savedInstanceState.getParcelableArrayList(STATE_IMAGES);
            prepareItemResponse = savedInstanceState.getBoolean(STATE_PREPARE_ITEM_RESPONSE);
            currentTouchResponse = savedInstanceState.getParcelable(CURRENT_TOUCH_RESPONSE);
            currentPathResponse = savedInstanceState.getParcelable(CURRENT_PATH_RESPONSE);
            prepareNextSectionPending = savedInstanceState.getBoolean(PREPARE_NEXT_SECTION_PENDING);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);

        // Live views are captured when they exist; otherwise states restored earlier but not yet
        // applied are written back, so a second recreation before layout keeps them.
        if (imageViews != null) {
            ArrayList<DraggableImageView.DraggableImageViewSavedState> savedStates = new ArrayList<>(imageViews.size());
            for (DraggableImageView img : imageViews) {
                savedStates.add(img.createSavedState());
            }
            saveInstanceState.putParcelableArrayList(STATE_IMAGES, savedStates);
        } else if (imageViewsSavedStates != null) {
            saveInstanceState.putParcelableArrayList(STATE_IMAGES, imageViewsSavedStates);
        }

        saveInstanceState.putBoolean(STATE_PREPARE_ITEM_RESPONSE, prepareItemResponse);
        saveInstanceState.putParcelable(CURRENT_TOUCH_RESPONSE, currentTouchResponse);
        saveInstanceState.putParcelable(CURRENT_PATH_RESPONSE, currentPathResponse);
        saveInstanceState.putBoolean(PREPARE_NEXT_SECTION_PENDING, prepareNextSectionPending);
    }

    /**
     * The bitmap is set at once, but sizing and placement wait for a global layout pass, because
     * the image matrix holds the final scale only after the ImageView has been measured.
     */
    protected void loadAndSetupTest(String bgImagePath, final String audioPromptPath, final List<TELLInteractiveImageElement> elements, int numOfQuestions, final boolean restored) {
        this.numberOfQuestions = numOfQuestions;
        bitmap = BitmapFactory.decodeFile(bgImagePath);
        ivTestBackground.setImageBitmap(bitmap);

        ivTestBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Holds the nine entries of the 3x3 image matrix, from which the X and Y scale
                // entries are read.
                final float[] matrixValues = new float[9];
                ivTestBackground.getImageMatrix().getValues(matrixValues);
                // Children are placed with one scaleFactor, so unequal X and Y scaling is rejected
                // with an exception rather than producing misplaced images.
                if (matrixValues[Matrix.MSCALE_X] != matrixValues[Matrix.MSCALE_Y]) {
                    throw new IllegalStateException("Scaling issue, image should be scaled with same propotions. Check layout!");
                }
                scaleFactor = matrixValues[Matrix.MSCALE_X];

                // Sizes the container to the drawn bitmap so that child coordinates line up with
                // the picture; for example, an 800x600 bitmap at 0.75 gives a 600x450 container.
                ViewGroup.LayoutParams params = rlTestPicturesContainer.getLayoutParams();
                params.width = (int) (bitmap.getWidth() * scaleFactor);
                params.height = (int) (bitmap.getHeight() * scaleFactor);

                rlTestPicturesContainer.setLayoutParams(params);

                addSubImages(elements);

                // Audio starts only on a fresh setup: the prompt plays after 1200 ms, or, with no
                // prompt or no instruction playback, playback completion is posted after 200 ms so
                // the flow continues as if audio had ended.
                if (!restored) {
                    if (playInstruction && audioPromptPath != null) {
                        playAudioFile(audioPromptPath, 1200);
                    } else {
                        postAudioPlaybackCompleted(200L);
                    }
                }

                // When the flag is set, prepareItemResponse runs if the parent's next button is
                // enabled; otherwise initResponse runs.
                if (prepareItemResponse) {
                    if (parentFragment.nextButtonEnabled()) {
                        prepareItemResponse();
                    } else {
                        initResponse();
                    }
                }

                // The listener is removed after its first run so later layout passes do not
                // rebuild the images. Below Jelly Bean only the older, deprecated removal method
                // exists.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    ivTestBackground.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    ivTestBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Restore-time checks run last, after the images and responses exist.
                if (restored) {
                    checkIfNextClickedIsNeeded();
                    if (prepareNextSectionPending) {
                        prepareNextSection();
                    }
                }
            }
        });
    }

    /**
     * Clearing the container first keeps repeated calls from adding duplicate views; imageViews
     * follows the order of elements.
     */
    protected void addSubImages(List<TELLInteractiveImageElement> elements) {

        rlTestPicturesContainer.removeAllViews();
        imageViews = new ArrayList<>(elements.size());

        DraggableImageView view;

        for (TELLInteractiveImageElement element : elements) {

            // check imageViewsSavedStates for presence of this element saved state
            DraggableImageView.DraggableImageViewSavedState state = getImageSavedState(element.getName());

            // A saved state, when one matches, restores the view as it was; otherwise the view
            // starts fresh from the element.
            if (state == null) {
                view = new DraggableImageView(getContext(), element, scaleFactor, this);
            } else {
                view = new DraggableImageView(getContext(), element, scaleFactor, this, state);
            }

            rlTestPicturesContainer.addView(view);
            view.setInitialPosition(element);
            imageViews.add(view);
        }
    }

    /**
     * Linear search by name; with duplicate names the first match wins, and null is returned when
     * nothing was saved or nothing matches.
     */
    @Nullable
    private DraggableImageView.DraggableImageViewSavedState getImageSavedState(String name) {
        if (imageViewsSavedStates != null) {
            for (DraggableImageView.DraggableImageViewSavedState state : imageViewsSavedStates) {
                if (name.equals(state.associatedName)) {
                    return state;
                }
            }
        }
        return null;
    }

    /**
     * Stops input and highlighting on every image when the question ends; this relies on
     * addSubImages having already filled imageViews.
     */
    @Override
    protected void performFinalizeQuestionActions(Response.CompletionReason completionReason) {
        for (DraggableImageView view : imageViews) {
            view.disableAllEvents();
            view.disableHightlight();
        }
    }

    protected void prepareNextSection() {
        // to be overriden in subclasses
    }

    @Override
    protected boolean onPlaybackCompleted() {
        // Once audio ends, the item response is prepared.
        prepareItemResponse();
        return true;
    }

    /**
     * Stamps the completion reason and the current time on the response chosen by isTouchResponse
     * and adds it to responses; that response must already be non-null, as set by initResponse,
     * prepareItemResponse or restoration.
     */
    @Override
    protected void addResponse(Response.CompletionReason completionReason) {
        if (isTouchResponse()) {
            currentTouchResponse.setCompletionReason(completionReason);
            currentTouchResponse.setEndDate(Calendar.getInstance().getTime());
            responses.add(currentTouchResponse);
        } else {
            currentPathResponse.setCompletionReason(completionReason);
            currentPathResponse.setEndDate(Calendar.getInstance().getTime());
            responses.add(currentPathResponse);
        }
    }

    @Override
    public void onImageTouched(DraggableImageView view, Point touchPoint, String associatedName) {
        // Each touch adds one entry holding its time, point and image name, so repeated touches
        // are all kept in order.
        TELLTouchResponse.TELLTouchData data = new TELLTouchResponse.TELLTouchData();
        data.setTouchDate(Calendar.getInstance().getTime());
        data.setTouchPoint(touchPoint);
        data.setObjectName(associatedName);
        currentTouchResponse.getTouchDataArray().add(data);
    }

    @Override
    public void onImageDragStarted(DraggableImageView view, Point point, String associatedName) {
        // A new tracker starts at the first point; onImageDragMoved and onImageDragEnded rely on
        // this having run first.
        pathTracker = new TELLPathTracker(associatedName, point);
    }

    @Override
    public void onImageDragMoved(DraggableImageView view, Point point) {
        pathTracker.addPathPoint(point);
    }

    @Override
    public void onImageDragEnded(DraggableImageView view, Point point) {
        pathTracker.setEndPoint(point);
        pathTracker.setEndTime(Calendar.getInstance().getTime());
        currentPathResponse.getObjectsPaths().add(pathTracker);
    }

    @Override
    public void onDestroy() {
        // Drops the bitmap reference and lets every image view release its resources before the
        // base class tears down.
        if (bitmap != null) {
            bitmap = null;
        }
        if (imageViews != null) {
            for (DraggableImageView img : imageViews) {
                img.clearResources();
            }
        }
        super.onDestroy();
    }
}

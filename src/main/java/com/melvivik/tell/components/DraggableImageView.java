/*
 * Provides an ImageView placed in a RelativeLayout that shows a decoded image either plain or with
 * a grey blurred outline. The image is padded by 16 pixels, and the view can be switched into drag
 * mode, click mode or no touch handling. Drag mode moves the view with the finger, clamped inside
 * the parent, and reports start, move and end points to a listener in a 1024-wide coordinate
 * space. Click mode toggles the outline, plays a scale pulse and reports the touch. The view must
 * be attached to its parent before makeDraggable, makeClickable or setInitialPosition runs,
 * because those calls resolve the parent and throw otherwise; state can be captured with
 * createSavedState and handed to the second constructor.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melvivik.tell.fragments.tests.AbstractTouchMoveTestFragment;
import com.melvivik.tell.test.customobjects.TELLInteractiveImageElement;
import com.melvivik.tell.utils.SoundUtils;

public class DraggableImageView extends ImageView {
    private static final String TAG = "DraggableImageView";
    /**
     * Reference width that scaleTouchPoint maps the parent's width onto before points reach the
     * listener.
     */
    private static final float IPHONE_SCREEN_WIDTH = 1024F;
    /**
     * Extra pixels added to each bitmap dimension for the outline; half of it lies on each side of
     * the image.
     */
    private static final int GLOW_RADIUS = 16;
    private static final int GLOW_RADIUS_HALF = 8;
    private static final String DRAG_START_SOUND = "Sounds/plonk_03_a.mp3";
    private static final String DRAG_END_SOUND = "Sounds/plonk_03_b.mp3";
    public interface DraggableImageViewListener{
        void onImageDragMoved(DraggableImageView movedImageView, Point location);
        void onImageDragStarted(DraggableImageView startedImageView, Point startLocation, String associatedName);
        void onImageDragEnded(DraggableImageView endedImageView, Point endedLocation);
        void onImageTouched(DraggableImageView touchedImageView, Point touchedLocation, String associatedName);
    }
    /**
     * Resolved lazily by obtainParentView and used for clamping drags and scaling points.
     */
    private RelativeLayout parent;
    /**
     * Offset between the view position and the raw screen touch, taken at ACTION_DOWN and kept
     * constant for the rest of the drag.
     */
    private float dX, dY;
    private DraggableImageViewListener listener;
    private Bitmap defaultBitmap;
    private Bitmap highlightedBitmap;
    /**
     * -1 in both coordinates means no restored position, so setInitialPosition falls back to the
     * element's reference point.
     */
    private float savedX = -1;
    private float savedY = -1;
    private boolean highlighted;
    /**
     * Tells the animation listener whether to reinstall the click listener when a pulse ends.
     */
    private boolean touchActive;
    private String associatedName;
    /**
     * Last touch point in parent coordinates; drag moves are reported only when its integer value
     * changes.
     */
    private Point currentLocation;
    private AnimatorSet animScaleXY;

    private View.OnTouchListener dragTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bringToFront();
                    // getX() already adds GLOW_RADIUS_HALF, which the move step subtracts again.
                    // For example, super.getX() 92 makes getX() 100, and rawX 300 gives dX -200; a
                    // later rawX of 350 gives x = 350 - 200 - 8 = 142, which is 92 moved by 50.
                    dX = DraggableImageView.this.getX() - event.getRawX();
                    dY = DraggableImageView.this.getY() - event.getRawY();
                    playDragDropSound(true);
                    setImageBitmap(highlightedBitmap);
                    highlighted = true;
                    currentLocation = getTouchPoint(event);
                    if (listener != null){
                        Point scaledPoint = scaleTouchPoint(currentLocation);
                        listener.onImageDragStarted(DraggableImageView.this, scaledPoint, associatedName);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // move the view to the pointer location + the offset to maintain scroll behavior = dX
                    DraggableImageView sliderImageView = DraggableImageView.this;
                    float x = event.getRawX() + dX - GLOW_RADIUS_HALF;//half is because of the addition glow
                    float y = event.getRawY() + dY - GLOW_RADIUS_HALF;
                    // Clamps allow the padded bitmap to overhang by GLOW_RADIUS_HALF, so the image
                    // itself can touch each parent edge. For example, parent width 1000 and view
                    // width 216 give rightBorder 792, and the image's right edge then sits at 792
                    // + 8 + 200 = 1000.
                    float rightBorder = parent.getWidth() - sliderImageView.getWidth() + GLOW_RADIUS_HALF;
                    float bottomBorder = parent.getHeight() - sliderImageView.getHeight() + GLOW_RADIUS_HALF;

                    ViewPropertyAnimator animator = sliderImageView.animate();
                    //left border
                    if(x < -GLOW_RADIUS_HALF)
                        animator.x(-GLOW_RADIUS_HALF);
                        //right border
                    else if (x <= rightBorder)
                        animator.x(x);
                    else
                        animator.x(rightBorder);
                    //up border
                    if(y < -GLOW_RADIUS_HALF)
                        animator.y(-GLOW_RADIUS_HALF);
                        //bottom border
                    else if (y <= bottomBorder)
                        animator.y(y);
                    else
                        animator.y(bottomBorder);

                    // A zero duration applies the clamped position at once, so the view tracks the
                    // finger without lag.
                    animator.setDuration(0).start();
                    Point location = getTouchPoint(event);
                    if (currentLocation.x != location.x || currentLocation.y != location.y){
                        currentLocation = location;
                        if (listener != null){
                            Point scaledPoint = scaleTouchPoint(currentLocation);
                            listener.onImageDragMoved(DraggableImageView.this, scaledPoint);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    playDragDropSound(false);
                    setImageBitmap(defaultBitmap);
                    highlighted = false;
                    currentLocation = getTouchPoint(event);
                    if (listener != null){
                        Point scaledPoint = scaleTouchPoint(currentLocation);
                        listener.onImageDragEnded(DraggableImageView.this, scaledPoint);
                    }
                    break;
                // Other actions, such as a cancel, are not consumed; the move and highlight state
                // are left as they were.
                default:
                    return false;
            }

            return true;

        }
    };

    /**
     * Acts only on ACTION_DOWN but returns true for every action, so the whole gesture is consumed
     * by this view.
     */
    private View.OnTouchListener clickListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                bringToFront();
                playDragDropSound(true);
                // While the pulse runs, animationListener removes touch handling, so repeated taps
                // cannot restart it.
                animScaleXY.start();
                if (!highlighted) {
                    setImageBitmap(highlightedBitmap);
                    highlighted = true;
                } else {
                    setImageBitmap(defaultBitmap);
                    highlighted = false;
                }
                if (listener != null){
                     Point scaledPoint = scaleTouchPoint(getTouchPoint(event));
                    listener.onImageTouched(DraggableImageView.this, scaledPoint, associatedName);
                }
            }
            return true;
        }
    };

    @NonNull
    private Point getTouchPoint(MotionEvent touchEvent){
        Point point = new Point();
        point.x = (int)(touchEvent.getX() + super.getX());
        point.y = (int)(touchEvent.getY() + super.getY());
        return point;
    }

    /**
     * The listener may be null, since every callback site checks it; both bitmaps stay null if the
     * file cannot be decoded.
     */
    public DraggableImageView(Context context, TELLInteractiveImageElement element, float zoomedScaleFactor, DraggableImageViewListener listener) {
        super(context);
        this.listener = listener;
        associatedName = element.getName();
        initBitmaps(element.getImageFilepath(), zoomedScaleFactor);
        setImageBitmap(defaultBitmap);
    }

    /**
     * The name comes from the saved state rather than the element. The restored savedX and savedY
     * take effect only when setInitialPosition is later called.
     */
    public DraggableImageView(Context context, TELLInteractiveImageElement element, float zoomedScaleFactor, AbstractTouchMoveTestFragment listener, DraggableImageViewSavedState previousState) {
        super(context);
        this.listener = listener;
        dX = previousState.dX;
        dY = previousState.dY;
        savedX = previousState.savedX;
        savedY = previousState.savedY;
        highlighted = previousState.highlighted;
        touchActive = previousState.touchActive;
        associatedName = previousState.associatedName;
        currentLocation = previousState.currentLocation;
        initBitmaps(element.getImageFilepath(), zoomedScaleFactor);
        if(highlighted)
            setImageBitmap(highlightedBitmap);
        else
            setImageBitmap(defaultBitmap);
    }

    /**
     * Multiplies by 1024 divided by the parent's current width. With a width of 512 the factor is
     * 2, so (100, 50) becomes (200, 100); each product is truncated to an int.
     */
    private Point scaleTouchPoint(Point point) {
        if (parent == null)
            obtainParentView();
        float scaleFactor = IPHONE_SCREEN_WIDTH / parent.getWidth();
        Point point1 = new Point();
        point1.x = (int)(point.x * scaleFactor);
        point1.y = (int)(point.y * scaleFactor);
        return point1;
    }

    /**
     * The decoded image is scaled by zoomedScaleFactor without filtering; 200x100 at 1.5 becomes
     * 300x150, and the padded bitmaps then become 316x166. The animation is created even when
     * decoding fails, so the click listener can still start it.
     */
    private void initBitmaps(String imageFilepath, float zoomedScaleFactor){
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilepath);
        if (bitmap != null) {
            int width = (int)(bitmap.getWidth() * zoomedScaleFactor);
            int height = (int) (bitmap.getHeight() * zoomedScaleFactor);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
            createDefaultBitmap(bitmap);
            createHighlightedBitmap(bitmap);
        }
        createAnimationSet();
    }

    /**
     * Each axis grows from its current scale to 1.15 over 500 ms, then reverses once, so a pulse
     * lasts 1000 ms and ends at the starting scale.
     */
    private void createAnimationSet(){
        ObjectAnimator scaleUpAnimX = ObjectAnimator.ofFloat(this, "scaleX", 1.15f);
        scaleUpAnimX.setDuration(500);
        scaleUpAnimX.setRepeatCount(1);
        scaleUpAnimX.setRepeatMode(ValueAnimator.REVERSE);
        ObjectAnimator scaleUpAnimY = ObjectAnimator.ofFloat(this, "scaleY", 1.15f);
        scaleUpAnimY.setDuration(500);
        scaleUpAnimY.setRepeatCount(1);
        scaleUpAnimY.setRepeatMode(ValueAnimator.REVERSE);
        animScaleXY = new AnimatorSet();
        animScaleXY.playTogether(scaleUpAnimX, scaleUpAnimY);
        animScaleXY.addListener(animationListener);
    }

    /**
     * Transparent padding keeps the plain bitmap the same size as the outlined one, so swapping
     * them does not shift the image.
     */
    private void createDefaultBitmap(Bitmap orig){
        defaultBitmap = Bitmap.createBitmap(orig.getWidth() + GLOW_RADIUS,
                orig.getHeight() + GLOW_RADIUS, Bitmap.Config.ARGB_8888);
        Canvas newCanvas = new Canvas(defaultBitmap);
        newCanvas.drawBitmap(orig, GLOW_RADIUS_HALF, GLOW_RADIUS_HALF, null);
    }

    /**
     * Drawing the alpha mask with an OUTER blur paints grey only outside the shape. The original
     * image is then drawn on top at the same offset.
     */
    private void createHighlightedBitmap(Bitmap orig){
        int color = Color.rgb(153, 153, 153);
        Bitmap alpha = orig.extractAlpha();
        highlightedBitmap = Bitmap.createBitmap(orig.getWidth() + GLOW_RADIUS,
                orig.getHeight() + GLOW_RADIUS, Bitmap.Config.ARGB_8888);
        Canvas strokeCanvas = new Canvas(highlightedBitmap);
        Paint strokePaint = new Paint();
        strokePaint.setColor(color);
        BlurMaskFilter filter = new BlurMaskFilter(GLOW_RADIUS, BlurMaskFilter.Blur.OUTER);
        strokePaint.setMaskFilter(filter);
        strokeCanvas.drawBitmap(alpha, GLOW_RADIUS_HALF, GLOW_RADIUS_HALF, strokePaint);
        strokeCanvas.drawBitmap(orig, GLOW_RADIUS_HALF, GLOW_RADIUS_HALF, null);
    }

    /**
     * Needs an attached RelativeLayout parent; touchActive is set so a finished pulse re-enables
     * touch.
     */
    public void makeDraggable(){
        if (parent == null)
            obtainParentView();
        touchActive = true;
        setEnabled(true);
        setOnTouchListener(dragTouchListener);
    }

    public void makeClickable(){
        if (parent == null)
            obtainParentView();
        touchActive = true;
        setEnabled(true);
        setOnTouchListener(clickListener);
    }

    /**
     * Clearing touchActive stops a pulse that is still running from reinstalling the click
     * listener when it ends.
     */
    public void disableAllEvents(){
        touchActive = false;
        setEnabled(false);
        setOnTouchListener(null);
    }

    /**
     * Only the fields are nulled; later calls that swap bitmaps would pass null to setImageBitmap.
     */
    public void clearResources(){
        if (defaultBitmap != null)
            defaultBitmap = null;
        if (highlightedBitmap != null)
            highlightedBitmap = null;
    }

    /**
     * A saved position is used only when both coordinates differ from -1. Otherwise the reference
     * point is scaled by the parent's layout width over 2048 and rounded half up: width 1024 gives
     * zoom 0.5, so an x of 301 becomes (int)(150.5 + 0.5) = 151.
     */
    public void setInitialPosition(TELLInteractiveImageElement element){
        if (parent == null)
            obtainParentView();
        if (savedX != -1 && savedY != -1){
            setX(savedX);
            setY(savedY);
        } else {
            float zoom = parent.getLayoutParams().width / 2048F;
            int x = (int)(element.getRefPoint().getX() * zoom   + 0.5f);
            int y = (int)(element.getRefPoint().getY() * zoom   + 0.5f);
            setX(x);
            setY(y);
        }
    }

    /**
     * These overrides shift by GLOW_RADIUS_HALF, so callers set and read the image's corner rather
     * than the padded bitmap's corner, and the saved state round-trips through them consistently.
     */
    @Override
    public void setX(float x) {
        super.setX(x - GLOW_RADIUS_HALF);
    }

    @Override
    public float getX() {
        return super.getX() + GLOW_RADIUS_HALF;
    }

    @Override
    public void setY(float y) {
        super.setY(y - GLOW_RADIUS_HALF);
    }

    @Override
    public float getY() {
        return super.getY() + GLOW_RADIUS_HALF;
    }

    public void disableHightlight() {
        if (highlighted){
            setImageBitmap(defaultBitmap);
            highlighted = false;
        }
    }

    /**
     * Throws unless the view is attached directly to a RelativeLayout.
     */
    private void obtainParentView(){
        ViewParent vp = this.getParent();
        if (vp == null)
            throw new IllegalStateException("This view shall have a parent");
        if (!(vp instanceof RelativeLayout))
            throw new IllegalStateException("this.getParent() is not a RelativeLayout");
        parent = (RelativeLayout)vp;
    }

    /**
     * Blocks touches for the length of the pulse, then restores click handling only if touch is
     * still active; the cancel and repeat callbacks do nothing.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            setEnabled(false);
            setOnTouchListener(null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (touchActive){
                setEnabled(true);
                setOnTouchListener(clickListener);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    private void playDragDropSound(boolean started){
        String sound;
        if (started)
            sound = DRAG_START_SOUND;
        else
            sound = DRAG_END_SOUND;
        SoundUtils.getInstance().playSound(getContext(), sound);
    }

    public DraggableImageViewSavedState createSavedState() {
        return new DraggableImageViewSavedState(this);
    }

    /**
     * writeToParcel must write fields in exactly the order the Parcel constructor reads them.
     */
    public static class DraggableImageViewSavedState implements Parcelable {
        public float dX;
        public float dY;
        public float savedX;
        public float savedY;
        public boolean highlighted;
        public boolean touchActive;
        public String associatedName;
        public Point currentLocation;

        public DraggableImageViewSavedState(DraggableImageView imageView){
            this.dX = imageView.dX;
            this.dY = imageView.dY;
            // Uses the overridden getX and getY, so passing these values to setX and setY later
            // restores the same spot.
            this.savedX = imageView.getX();
            this.savedY = imageView.getY();
            this.highlighted = imageView.highlighted;
            this.touchActive = imageView.touchActive;
            this.associatedName = imageView.associatedName;
            this.currentLocation = imageView.currentLocation;
        }

        public DraggableImageViewSavedState(Parcel in) {
            dX = in.readFloat();
            dY = in.readFloat();
            savedX = in.readFloat();
            savedY = in.readFloat();
            // Booleans travel as 1 or 0 ints; any other value would read as false.
            highlighted = in.readInt() == 1;
            touchActive = in.readInt() == 1;
            associatedName = in.readString();
            currentLocation = in.readParcelable(Point.class.getClassLoader());
        }

        public static final Parcelable.Creator<DraggableImageViewSavedState> CREATOR = new Parcelable.Creator<DraggableImageViewSavedState>() {
            @Override
            public DraggableImageViewSavedState createFromParcel(Parcel in) {
                return new DraggableImageViewSavedState(in);
            }

            @Override
            public DraggableImageViewSavedState[] newArray(int size) {
                return new DraggableImageViewSavedState[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeFloat(dX);
            out.writeFloat(dY);
            out.writeFloat(savedX);
            out.writeFloat(savedY);
            out.writeInt(highlighted?1:0);
            out.writeInt(touchActive?1:0);
            out.writeString(associatedName);
            out.writeParcelable(currentLocation, flags);
        }
    }
}

/*
 * Image view that switches between a default and a highlighted picture on each touch. It shows one
 * of up to three pictures of a picture item. setImageItem must be called before use: it picks the
 * image pair and tag for the position, builds the bitmaps and the pulse animation, and installs
 * the touch listener. Each press plays a sound, pulses the view, reports the point to the parent
 * listener and flips the highlight. The selected flag is kept across state save and restore.
 */
package com.melvivik.tell.components;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melvivik.tell.test.items.TELLItemPickPicture;
import com.melvivik.tell.utils.SoundUtils;

public class SelectableImageView extends ImageView {

    private static final String DRAG_START_SOUND = "Sounds/plonk_03_a.mp3";
    private static final String DRAG_END_SOUND = "Sounds/plonk_03_b.mp3";
    private static final String TAG = SelectableImageView.class.getSimpleName();

    /**
     * Tag of the chosen picture, returned by getAssociatedName so the caller can tell which option
     * this view shows.
     */
    private String associatedName;

    /**
     * Records which bitmap is shown. The touch listener, select and deselect keep it in step with
     * the view's selected state.
     */
    private boolean highlighted;

    private ParentTouchListener onTouchHandler;
    private Bitmap highlightedBitmap;
    private Bitmap defaultBitmap;
    private AnimatorSet animScaleXY;

    /**
     * While the pulse runs, the view is disabled and has no touch listener. Presses are ignored
     * until the animation ends and the listener is put back.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            setEnabled(false);
            setOnTouchListener(null);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setEnabled(true);
            setOnTouchListener(clickListener);
        }
        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    };

    private OnTouchListener clickListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only the down event acts, so one tap toggles once. The listener returns true for
            // every event, so the whole touch stream is consumed here.
            if (event.getAction() == MotionEvent.ACTION_DOWN && isClickable()) {
                playDragDropSound(true);
                animScaleXY.start();
                Point p = new Point();
                p.x = (int) event.getX();
                p.y = (int) event.getY();
                // Relies on the handler passed to setImageItem, which is stored before this
                // listener is installed.
                onTouchHandler.onImgTouched(SelectableImageView.this, p);

                if (!highlighted) {
                    setImageBitmap(highlightedBitmap);
                    highlighted = true;
                } else {
                    setImageBitmap(defaultBitmap);
                    highlighted = false;
                }
                setSelected(highlighted);
            }
            return true;
        }
    };

    public SelectableImageView(Context context) {
        super(context);
    }

    public SelectableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void createAnimationSet() {
        // Each axis grows to 1.15 over 500 ms and repeats once in reverse. So one pulse grows and
        // shrinks back over about 1000 ms.
        ObjectAnimator scaleXanim = ObjectAnimator.ofFloat(this, "scaleX", 1.15f);
        scaleXanim.setDuration(500);
        scaleXanim.setRepeatCount(1);
        scaleXanim.setRepeatMode(ObjectAnimator.REVERSE);

        ObjectAnimator scaleYanim = ObjectAnimator.ofFloat(this, "scaleY", 1.15f);
        scaleYanim.setDuration(500);
        scaleYanim.setRepeatCount(1);
        scaleYanim.setRepeatMode(ObjectAnimator.REVERSE);

        animScaleXY = new AnimatorSet();
        animScaleXY.playTogether(scaleXanim, scaleYanim);
        animScaleXY.addListener(animationListener);
    }

    /**
     * Draws the original image aligned to the bottom right of a canvas of the given size.
     */
    private void createDefaultBitmap(Bitmap original, int width, int height) {
        defaultBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // These offsets put the image in the bottom-right corner. A 180x140 image on a 200x150
        // canvas is drawn at left 20, top 10.
        float top = height - original.getHeight();
        float left = width - original.getWidth();
        Canvas canvas = new Canvas(defaultBitmap);
        canvas.drawBitmap(original, left, top, null);
    }

    public void setImageItem(TELLItemPickPicture imgItem, int pos, ParentTouchListener onTouchHandler) {
        this.onTouchHandler = onTouchHandler;
        String imagePath;
        String highlightedPath;
        // Positions 2 and 3 choose those images. Position 1 and any other value fall back to the
        // first image.
        switch (pos) {
            case 2:
                imagePath = imgItem.getImage2Filepath();
                highlightedPath = imgItem.getImage2HighlightedFilepath();
                this.associatedName = imgItem.getTag2();
                break;
            case 3:
                imagePath = imgItem.getImage3Filepath();
                highlightedPath = imgItem.getImage3HighlightedFilepath();
                this.associatedName = imgItem.getTag3();
                break;
            case 1:
            default:
                imagePath = imgItem.getImage1Filepath();
                highlightedPath = imgItem.getImage1HighlightedFilepath();
                this.associatedName = imgItem.getTag1();
                break;
        }
        Bitmap original = BitmapFactory.decodeFile(imagePath);
        // The default bitmap is built only when both images decode, because its size
        // comes from the highlighted image.
        highlightedBitmap = BitmapFactory.decodeFile(highlightedPath);
        if (highlightedBitmap != null && original != null) {
            createDefaultBitmap(original, highlightedBitmap.getWidth(),
                    highlightedBitmap.getHeight());
        }

        // The animation set is rebuilt on every call, replacing the previous one.
        createAnimationSet();
        // If either file failed to decode, defaultBitmap keeps its earlier value. On a first call
        // that value is null, so the view shows no image.
        setImageBitmap(defaultBitmap);
        if (original != null) {
            // The original can be freed because its pixels were already drawn into defaultBitmap.
            original.recycle();
        }

        setOnTouchListener(clickListener);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new SelectableImageViewState(super.onSaveInstanceState(), this);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SelectableImageViewState) {
            SelectableImageViewState ss = (SelectableImageViewState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            ss.restore(this);
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void playDragDropSound(boolean on) {
        String soundPath = on ? DRAG_START_SOUND : DRAG_END_SOUND;
        SoundUtils.getInstance().playSound(getContext(), soundPath);
    }

    /**
     * Lets the parent clear this choice without a sound or animation.
     */
    public void deselect() {
        setSelected(false);
        setImageBitmap(defaultBitmap);
        this.highlighted = false;
    }

    public String getAssociatedName() {
        return associatedName;
    }

    /**
     * Used on restore to show the highlighted bitmap, so it needs setImageItem to have built that
     * bitmap first.
     */
    private void select() {
        setSelected(true);
        setImageBitmap(highlightedBitmap);
        this.highlighted = true;
    }

    private static class SelectableImageViewState extends BaseSavedState {
        private final boolean isSelected;

        public SelectableImageViewState(final Parcelable superState, final SelectableImageView view) {
            super(superState);
            // Only the selected flag is saved. Images and tag are not saved, so they have to come
            // from setImageItem again.
            isSelected = view.isSelected();
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            // The flag is stored as one byte, 1 for selected. Any non-zero byte reads back as
            // selected.
            out.writeByte((byte) (this.isSelected ? 1 : 0));
        }

        public SelectableImageViewState(Parcel source) {
            super(source);
            this.isSelected = source.readByte() != 0;
        }

        public void restore(final SelectableImageView view) {
            // An unselected state leaves the view unchanged, showing the default bitmap.
            if (this.isSelected) {
                view.select();
            }
        }

        public static final Parcelable.Creator<SelectableImageViewState> CREATOR =
                new Parcelable.Creator<SelectableImageViewState>() {
                    public SelectableImageViewState createFromParcel(Parcel in) {
                        return new SelectableImageViewState(in);
                    }

                    public SelectableImageViewState[] newArray(int size) {
                        return new SelectableImageViewState[size];
                    }
                };
    }

    /**
     * The parent implements this to learn which image was pressed and at which point inside it.
     */
    public interface ParentTouchListener {

        void onImgTouched(SelectableImageView view, Point p);

    }
}

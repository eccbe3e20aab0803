package com.melvivik.tell.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.FontCache;
import com.melvivik.tell.utils.SoundUtils;

/**
 * This class is used to create a word card in the WordRecognition test.
 */
public class WordCardView extends RelativeLayout {
    @BindView(R.id.card_text)
    TextView cardText;
    @BindView(R.id.card_background)
    ImageView cardBackground;

    private TransitionDrawable transitionDrawable;
    private ColorDrawable[] colorDrawable = new ColorDrawable[2];
    private Bitmap highlightedBitmap;
    private boolean selectable;
    private Animation zoomInOutAnimation;

    private int cachedWidth = 0;
    private int cachedHeight = 0;

    private static final int SELECTED_COLOR = Color.rgb(0, 153, 204);
    private static final int GLOW_COLOR = Color.WHITE;

    public WordCardView(Context context) {
        super(context);
        init(context);
    }

    public WordCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WordCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.word_card_view, this);
        ButterKnife.bind(this);

        cardText.setTypeface(FontCache.getInstance().get("Textbook"));
        setTextColor(ContextCompat.getColor(getContext(), R.color.test_read_words_inactive));
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        cardText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.test_word_recognition_text_size));
        //noinspection ResourceType
        colorDrawable[0] = new ColorDrawable(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        colorDrawable[1] = new ColorDrawable(SELECTED_COLOR);

        // The card starts on the same white that is the first layer of transitionDrawable, so an
        // animated selection fades from what is already shown.
        cardText.setBackground(colorDrawable[0]);
        transitionDrawable = new TransitionDrawable(colorDrawable);

        zoomInOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_out_big);
        zoomInOutAnimation.setAnimationListener(animationListener);

        // The card's own click sound is switched off; select() plays a click sound itself when
        // animating.
        setSoundEffectsEnabled(false);
    }

    /**
     * This method override is used to create the glow effect of the word inside the box
     *
     * @param changed Shows if there is a change in the view layout.
     * @param left    Left position from the View.
     * @param top     Top position from the View.
     * @param right   Right position from the View.
     * @param bottom  Bottom position from the View.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The glow depends on the measured sizes of cardText and cardBackground, so it can only be
        // built after layout.
        super.onLayout(changed, left, top, right, bottom);

        if (cachedWidth != left - right || cachedHeight != bottom - top) {
            cachedWidth = left - right;
            cachedHeight = bottom - top;

            // This only drops the reference; the old bitmap is not recycled.
            recycle();

            highlightedBitmap = createHighlightedBitmap();
            // Only a card that is already selected gets the new glow at once; otherwise select()
            // applies it later.
            if (isSelected()) {
                cardBackground.setImageBitmap(highlightedBitmap);
            }
        }
    }

    /**
     * Switches to the shared transitionDrawable and fades white into SELECTED_COLOR over 500 ms.
     */
    public void changeColor() {
        cardText.setBackground(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * This method is used to select the box of the word that has been clicked.
     */
    public void select(boolean withAnimation) {
        // Does nothing unless the card is selectable. If layout has not run yet, highlightedBitmap
        // is null and no glow is shown.
        if (isSelectable()) {
            if (withAnimation) {
                changeColor();
                startAnimation(zoomInOutAnimation);
                SoundUtils.getInstance().playClickSound(getContext());
            } else {
                // Without animation, the final colour is set directly, skipping the fade.
                cardText.setBackground(colorDrawable[1]);
            }
            cardBackground.setImageBitmap(highlightedBitmap);
            setSelected(true);
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * This method is used to deselect the box of the word.
     */
    public void deselect() {
        // A card made unselectable while selected keeps its selected look, because this does
        // nothing then.
        if (isSelectable()) {
            cardText.setBackground(colorDrawable[0]);
            cardBackground.setImageBitmap(null);
            setSelected(false);
        }
    }

    /**
     * This method is used to set the text color in the box.
     */
    public void setTextColor(int color) {
        cardText.setTextColor(color);
    }

    /**
     * This method is used to create an image with glow effect around the word box.
     *
     * @return A bitmap image with glow effect.
     */
    private Bitmap createHighlightedBitmap() {
        // cardText must be more than 2 px wide and tall, because createBitmap rejects sizes of
        // zero or less.
        int width = cardText.getWidth() - 2;
        int height = cardText.getHeight() - 2;
        int bitmapWidth = cardBackground.getWidth();
        int bitmapHeight = cardBackground.getHeight();
        // Half the extra height of cardBackground is used both as blur radius and as offset. For
        // example, a 120 px background with a 98 px bitmap gives (120 - 98) / 2 = 11.
        // cardBackground must be taller than this bitmap, so the radius stays above zero.
        int blurMargin = (bitmapHeight - height) / 2;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(GLOW_COLOR);
        // Extracting the alpha gives a mask the paint can colour and blur.
        Bitmap glowBitmap = bitmap.extractAlpha();

        Bitmap finalBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        Paint mPaint = new Paint();
        mPaint.setColor(GLOW_COLOR);
        // OUTER draws the blur only outside the mask, so the glow surrounds the box without
        // covering it.
        mPaint.setMaskFilter(new BlurMaskFilter(blurMargin, BlurMaskFilter.Blur.OUTER));
        canvas.drawBitmap(glowBitmap, blurMargin, blurMargin, mPaint);
        canvas.drawBitmap(bitmap, blurMargin, blurMargin, null);

        // The temporaries are released once drawn; only finalBitmap keeps pixels.
        bitmap.recycle();
        glowBitmap.recycle();

        return finalBitmap;
    }

    public void setCardText(String cardText) {
        this.cardText.setText(cardText);
    }

    public String getCardText() {
        return this.cardText.getText().toString();
    }

    /**
     * This method is used to drop the reference to the bitmap presented on the box.
     */
    public void recycle() {
        if (highlightedBitmap != null) {
            highlightedBitmap = null;
        }
    }

    /**
     * Blocks clicks while the zoom runs, then restores whatever enabled and clickable state the
     * view had before.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        private boolean enabled;
        private boolean clickable;

        @Override
        public void onAnimationStart(Animation animation) {
            enabled = WordCardView.this.isEnabled();
            clickable = WordCardView.this.isClickable();
            WordCardView.this.setEnabled(false);
            WordCardView.this.setClickable(false);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            WordCardView.this.setEnabled(enabled);
            WordCardView.this.setClickable(clickable);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
}

/*
 * Draws a number centred over a circle made of two arcs of the view's bounds. The progress arc
 * starts at 90 degrees, the bottom in canvas angles, and runs clockwise in the brand colour, and
 * the rest of the circle is drawn in the background colour. onSizeChanged and setNumber recompute
 * the cached text position, so onDraw only uses the stored rectangle and coordinates.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.FontCache;

public class CircleNumberView extends View {

    // Start angle from where the progress starts on the circle
    private static final float START_ANGLE = 90;

    private Paint circleBackgroundPaint;
    private Paint circlePaint;
    private Paint textPaint;

    /**
     * Empty until onSizeChanged first sets it to the view bounds.
     */
    private RectF circleRect;
    private int number;
    /**
     * Fraction of the circle to colour, where 1 means the full 360 degrees.
     */
    private float progress;

    private float xText;
    private float yText;

    public CircleNumberView(Context context) {
        super(context);
        progress = 0;
        circleRect = new RectF();
        init();
    }

    public CircleNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0;
        circleRect = new RectF();
        init();
    }

    private void init() {
        circlePaint = new Paint();
        circlePaint.setColor(getResources().getColor(R.color.brand_circle_color));
        circlePaint.setAntiAlias(true);

        circleBackgroundPaint = new Paint();
        circleBackgroundPaint.setColor(getResources().getColor(R.color.brand_circle_bg_color));
        circleBackgroundPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(R.dimen.brand_circle_text_size));
        textPaint.setTypeface(FontCache.getInstance().get("HelveticaBold"));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Uses the full width and height, so a non-square view draws an oval.
        circleRect.set(0, 0, getWidth(), getHeight());
        updateTextPosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, progress 0.25 gives a 90-degree brand arc from 90 to 180, and the
        // background arc starts at 180 and sweeps 270 degrees.
        float sweepAngle = 360 * progress;

        canvas.drawArc(circleRect, START_ANGLE, sweepAngle, false, circlePaint);
        canvas.drawArc(circleRect, START_ANGLE + sweepAngle, 360 - sweepAngle, false, circleBackgroundPaint);

        canvas.drawText(String.valueOf(number), xText, yText, textPaint);
    }

    /**
     * Only stores the value; it appears the next time the view draws.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    public void setNumber(int number) {
        this.number = number;
        // Repositioned because the text width changes with the number of digits.
        updateTextPosition();
    }

    private void updateTextPosition() {
        String text = String.valueOf(number);
        // Centres horizontally by starting half the measured text width left of the centre.
        xText = circleRect.centerX() - textPaint.measureText(text, 0, text.length()) / 2;
        // Shifts the baseline so the middle of the text's vertical extent sits on the centre. For
        // example, with ascent -30 and descent 8 the baseline is centerY + 11, so the text spans
        // from centerY - 19 to centerY + 19.
        yText = circleRect.centerY() + (Math.abs(textPaint.ascent()) - Math.abs(textPaint.descent())) / 2;
    }

}

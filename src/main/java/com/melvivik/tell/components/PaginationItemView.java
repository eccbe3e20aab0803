/*
 * Draws a page number centred over the page_bg image. When active, a filled circle in the given
 * colour sits behind dark grey text; when inactive, only white text is drawn. The constructor sets
 * LinearLayout parameters with a left margin, and setActive switches state and repaints.
 */
package com.melvivik.tell.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvivik.tell.R;
import com.melvivik.tell.utils.FontCache;

public class PaginationItemView extends ImageView {
    private static final float RADIUS_SCALE = 0.85f;
    private final Paint fontPaint;
    private boolean active = false;
    private String numberString;
    private Paint currentPaint;

    public PaginationItemView(Context context, int itemNum, int color) {
        super(context);
        setImageResource(R.drawable.page_bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.pagination_margin), 0, 0, 0);
        setLayoutParams(params);

        numberString = Integer.toString(itemNum);

        currentPaint = new Paint();
        currentPaint.setDither(true);
        currentPaint.setAntiAlias(true);
        // The color argument is applied as the circle's colour value.
        currentPaint.setColor(color);
        currentPaint.setStyle(Paint.Style.FILL);

        fontPaint = new Paint();
        fontPaint.setTypeface(FontCache.getInstance().get("HelveticaBold"));
        fontPaint.setDither(true);
        fontPaint.setAntiAlias(true);
        fontPaint.setTextAlign(Paint.Align.CENTER);
        fontPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.pagination_font));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (active) {
            // Integer division happens before the float conversion: a width of 31 gives radius 15,
            // drawn as 12.75 after the 0.85 scale.
            float radius = getWidth() / 2;
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius * RADIUS_SCALE, currentPaint);
            fontPaint.setColor(ContextCompat.getColor(getContext(), R.color.pagination_dark_grey));
        } else {
            fontPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));
        }

        Rect textBounds = new Rect();
        fontPaint.getTextBounds(numberString, 0, numberString.length(), textBounds);

        // Subtracting the text bounds' centre puts the glyphs' visual middle at the view's middle:
        // bounds from -20 to 0 have centre -10, so the baseline sits 10 px below centre.
        float yPos = (getHeight() / 2) - textBounds.centerY();
        canvas.drawText(numberString, getWidth() / 2, yPos, fontPaint);
    }

    public void setActive(boolean active) {
        this.active = active;
        // Redrawing applies the new text colour and adds or removes the circle.
        invalidate();
    }
}

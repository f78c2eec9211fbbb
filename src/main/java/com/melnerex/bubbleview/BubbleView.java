/*
 * Paints a circle behind the text view's normal drawing; the circle's colour is the only state it
 * adds.
 */
package com.melnerex.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text drawn on a filled circle that fits the view.
 */
public class BubbleView extends AppCompatTextView {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleView(Context context) {
        super(context);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        // Redraws so the new colour shows without waiting for another change.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The smaller side sets the radius, so a 200 by 100 view gets a circle 100 across that
        // stays inside it.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        // Drawing the text after the circle keeps the text on top.
        super.onDraw(canvas);
    }
}

/*
 * Lays out its child views as equal circles in a zigzag. Measuring and layout both size every
 * child with the same diameter rule, so the two must agree. Each position depends only on the
 * child's index and the child count.
 */
package com.melnerex.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Holds the bubbles: they step down the layout evenly, left and right in turn, leaving the middle
 * free.
 */
public class BubbleLayout extends ViewGroup {

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBubble(BubbleView bubble) {
        addView(bubble);
    }

    /**
     * Under half the width, and no more than each bubble's share of the height allows.
     */
    private int diameter(int width, int height) {
        // The factor 2 lets a bubble span two vertical steps, because bubbles on the same side are
        // two steps apart. For example, width 400, height 800 and three bubbles give min(180, 400)
        // = 180.
        return Math.min(width * 45 / 100, 2 * height / (getChildCount() + 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Every child gets the same exact size whatever it asks for, so a bubble's text cannot
        // change its diameter.
        int bubbleSpec = MeasureSpec.makeMeasureSpec(diameter(width, height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(bubbleSpec, bubbleSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int size = diameter(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Even indices centre on a quarter of the width and odd ones on three quarters. With
            // width 400 and size 180, x is 10 or 210.
            int x = width * (i % 2 == 0 ? 1 : 3) / 4 - size / 2;
            // Centres sit at (i+1)/(n+1) of the height; with three bubbles and height 800 they are
            // at 200, 400 and 600.
            int y = height * (i + 1) / (getChildCount() + 1) - size / 2;
            getChildAt(i).layout(x, y, x + size, y + size);
        }
    }
}

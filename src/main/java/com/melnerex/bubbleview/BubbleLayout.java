package com.melnerex.bubbleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * A column of bubbles sharing the height, placed left and right in turn.
 */
public class BubbleLayout extends LinearLayout {

    public BubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addBubble(BubbleView bubble) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f);
        params.gravity = getChildCount() % 2 == 0 ? Gravity.START : Gravity.END;
        params.setMargins(16, 8, 16, 8);
        addView(bubble, params);
    }
}

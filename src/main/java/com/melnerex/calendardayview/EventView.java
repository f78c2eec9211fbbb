/*
 * Builds one event's view from its data and a rectangle. The rectangle becomes margins and a size
 * inside a FrameLayout parent, and the title becomes a full-size child. An optional listener gets
 * the view and its event on each tap.
 */
package com.melnerex.calendardayview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import calendar.CalendarEventData;

/**
 * One event in the day view: placed at the Rect it is made with, showing the event's title in
 * its content view, and reporting taps to its listener.
 */
public class EventView extends FrameLayout {

    /**
     * Gets both the tapped view, so its content can be restyled, and the event the view was built
     * from.
     */
    public interface OnEventClickListener {
        void onEventClick(EventView eventView, CalendarEventData event);
    }

    /**
     * The part that shows the event; the day view colours its background.
     */
    public View content;

    /**
     * A Rect whose right edge is not past its left (the day view not laid out yet) gives an
     * event as wide as the rest of the container.
     */
    public EventView(Context context, final CalendarEventData event, Rect rect, final OnEventClickListener listener) {
        super(context);
        // Height always comes from the rectangle and only the width falls back. A Rect with left
        // 0, right 0, top 100 and bottom 140 gives a full-width view 40 tall.
        LayoutParams params = new LayoutParams(rect.right > rect.left ? rect.width() : LayoutParams.MATCH_PARENT,
                rect.height());
        // Position is carried by the margins alone, so the parent must honour FrameLayout margins.
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        setLayoutParams(params);

        TextView title = new TextView(context);
        title.setText(event.getTitle());
        content = title;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // With no listener, no click handler is set and taps on the view do nothing.
        if (listener != null) {
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEventClick(EventView.this, event);
                }
            });
        }
    }
}

/*
 * Lays out a one-day timeline in three containers inflated from a layout resource: a column of
 * label cells in ten-minute steps, event views placed by their start and end times, and a marker
 * at the current time. refresh rebuilds all three, and every setter calls it. Sizes measured while
 * adding label cells are stored in fields that event placement then reads, so the labels must be
 * built before the events. Every vertical position comes from timeToPixels, which counts from
 * startHour using pixelsPerHour.
 */
package com.melnerex.calendardayview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import view.CalendarIds;
import view.DimenRes;
import view.HourCell;
import view.LayoutRes;
import view.StyleableRes;
import view.CurrentTimeView;

import calendar.CalendarEventData;

import decoration.DecorationProvider;
import decoration.DefaultDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarDayView extends FrameLayout {
    private LinearLayout hourLabelContainer;
    private FrameLayout popupContainer;
    private FrameLayout currentTimeContainer;

    /**
     * Read from a dimension resource, then optionally overridden by an XML attribute; timeToPixels
     * multiplies it by six per hour, so it acts as the height of one ten-minute step.
     */
    private int pixelsPerHour = 0;
    private int leftPadding = 0;
    /**
     * These defaults apply only until addHourLabels measures a cell; they set the left edge and
     * the vertical offset of event rectangles.
     */
    private int hourTextWidth = 120;
    private int hourTextHeight = 120;
    private int separatorHeight = 0;
    /**
     * Both bounds are hours of the day, and the label loop treats endHour as inclusive.
     */
    private int startHour = 0;
    private int endHour = 24;

    private DecorationProvider decorator;
    private List<? extends CalendarEventData> popups;

    public CalendarDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void addHourLabels() {
        hourLabelContainer.removeAllViews();

        HourCell last = null;
        // Both ends are inclusive and each hour gets six cells, so the default range of 0 to 24
        // adds 25 × 6 = 150 cells, including six for hour 24.
        for(int hour = startHour; hour <= endHour; hour++) {
            for (int minute = 0; minute < 60; minute += 10) {
                HourCell cell = getDecoration().getHourCell(hour, minute);
                hourLabelContainer.addView(cell);

                last = cell;
            }
        }

        // sizes are taken from the last cell added
        if(last != null) {
            // If no cell was added, the earlier or default sizes stay in place.
            hourTextWidth = (int)last.getHourTextWidth();
            hourTextHeight = (int)last.getHourTextHeight();
            separatorHeight = (int)last.getSeparateHeight();
        }
    }

    /**
     * Events marked done get a gray background, others a fixed translucent color.
     */
    private void addPopupViews() {
        popupContainer.removeAllViews();

        // popups must be non-null; initView sets an empty list before the first refresh, so this
        // loop does nothing then.
        for(CalendarEventData popup : popups) {
            Rect coord = createPopupRect(popup);
            // The decoration gets the computed rectangle plus the label height and separator
            // height; the layout params on the view it returns are reused when adding it below.
            EventView layout = getDecoration().createEventView(popup, coord, hourTextHeight, separatorHeight);

            if(popup.isModified()) {
                layout.content.setBackgroundColor(Color.GRAY);
            } else {
                layout.content.setBackgroundColor(Color.parseColor("#aab2c99a"));
            }

            popupContainer.addView(layout, layout.getLayoutParams());
        }
    }

    private void addCurrentTimeView() {
        currentTimeContainer.removeAllViews();

        Calendar rightNow = Calendar.getInstance();

        // The offset comes from the device clock at the moment of refresh, so the marker does not
        // move until refresh runs again; a null from the decoration means no marker is shown.
        CurrentTimeView layout = getDecoration().getCurrentTimeView(timeToPixels(rightNow));

        if(layout != null) {
            currentTimeContainer.addView(layout);
        }
    }

    private int timeToPixels(Calendar cal) {
        // A time earlier than startHour gives a negative hour and so a negative offset.
        int hour = cal.get(Calendar.HOUR_OF_DAY) - startHour;
        // Example with pixelsPerHour 20 and startHour 8: 9:35 gives 1 × 20 × 6 = 120 plus 35 × 20
        // / 10 = 70, so 190 pixels; integer division truncates the minute part.
        int minute = cal.get(Calendar.MINUTE);

        // we're using 10 minute subdivisions
        return (hour * pixelsPerHour * 6) + (minute * pixelsPerHour / 10);
    }

    private Rect createPopupRect(CalendarEventData popup) {
        Rect coord = new Rect();

        // Both edges get the same offset of half a label height plus one separator, so the
        // rectangle's height equals the event's duration in pixels.
        coord.top = timeToPixels(popup.getStartTime()) + (hourTextHeight / 2) + separatorHeight;
        coord.bottom = timeToPixels(popup.getEndTime()) + (hourTextHeight / 2) + separatorHeight;
        coord.left = hourTextWidth + leftPadding;
        coord.right = getWidth();

        return coord;
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LayoutRes.CALENDAR_DAY_VIEW, this, true);

        hourLabelContainer = findViewById(CalendarIds.HOUR_CONTAINER);
        popupContainer = findViewById(CalendarIds.POPUP_CONTAINER);
        currentTimeContainer = findViewById(CalendarIds.CURRENT_TIME_CONTAINER);

        // The resource value is read first so that the attributes below can override it; each
        // attribute read falls back to the current field value.
        pixelsPerHour = getResources().getDimensionPixelSize(DimenRes.PIXELS_PER_HOUR);

        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableRes.CALENDAR_DAY_VIEW);
            try {
                leftPadding = a.getDimensionPixelSize(StyleableRes.LEFT_PADDING, leftPadding);
                pixelsPerHour = a.getDimensionPixelSize(StyleableRes.PIXELS_PER_HOUR, pixelsPerHour);
                startHour = a.getInt(StyleableRes.START_HOUR, startHour);
                endHour = a.getInt(StyleableRes.END_HOUR, endHour);
            } finally {
                // Recycling in finally returns the TypedArray even if reading an attribute throws.
                a.recycle();
            }
        }

        // popups and decorator must both be set before the refresh below, which reads each of
        // them.
        popups = new ArrayList<>();

        decorator = new DefaultDecoration(getContext());

        refresh();
    }

    public void refresh() {
        // Order matters: addHourLabels updates the label sizes that createPopupRect reads during
        // addPopupViews.
        addHourLabels();
        addPopupViews();
        addCurrentTimeView();
    }

    public DecorationProvider getDecoration() {
        return decorator;
    }

    /**
     * Returns the current time's pixel offset from startHour, computed the same way as the marker
     * position.
     */
    public int getScrolledTime() {
        return timeToPixels(Calendar.getInstance());
    }

    public void setHourRange(int start, int end) {
        // Only start < end is checked; hours outside the day pass unchanged into label creation
        // and pixel math.
        if(start >= end) {
            throw new IllegalArgumentException("start hour must before end hour");
        }

        startHour = start;
        endHour = end;

        refresh();
    }

    public void setDecorator(DecorationProvider decorator) {
        this.decorator = decorator;

        refresh();
    }

    public void setPopups(List<? extends CalendarEventData> popups) {
        // The given list is kept and the view rebuilt at once; a null list would throw in
        // addPopupViews.
        this.popups = popups;

        refresh();
    }
}

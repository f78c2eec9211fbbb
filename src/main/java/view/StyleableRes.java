/*
 * Gathers the attribute ids the day view reads from its XML attributes.
 */
package view;

import com.melnerex.everlastingmemory.R;

/**
 * The day view's layout attributes (R.styleable entries).
 */
public final class StyleableRes {
    /**
     * The array passed when obtaining the styled attributes; the other constants index into the
     * result.
     */
    public static final int[] CALENDAR_DAY_VIEW = R.styleable.CalendarDayView;
    public static final int LEFT_PADDING = R.styleable.CalendarDayView_leftPadding;
    public static final int PIXELS_PER_HOUR = R.styleable.CalendarDayView_pixelsPerHour;
    public static final int START_HOUR = R.styleable.CalendarDayView_startHour;
    public static final int END_HOUR = R.styleable.CalendarDayView_endHour;
}

/*
 * Gathers the dimension resource ids the day view reads; the classes that use them resolve them to
 * pixels through Resources at run time.
 */
package view;

import com.melnerex.everlastingmemory.R;

/**
 * Sizes of the day view (R.dimen entries). PIXELS_PER_HOUR is the height of one ten-minute cell.
 */
public final class DimenRes {
    public static final int PIXELS_PER_HOUR = R.dimen.calendar_pixels_per_hour;
    public static final int HOUR_TEXT_WIDTH = R.dimen.calendar_hour_text_width;
    public static final int HOUR_TEXT_HEIGHT = R.dimen.calendar_hour_text_height;
    public static final int SEPARATOR_HEIGHT = R.dimen.calendar_separator_height;
    public static final int CURRENT_TIME_HEIGHT = R.dimen.calendar_current_time_height;
}

/*
 * Single place that names the day view's container ids, so the view classes refer to these
 * constants rather than to R.
 */
package view;

import com.melnerex.everlastingmemory.R;

/**
 * Ids of the containers in the day view's layout (R.id entries).
 */
public final class CalendarIds {
    public static final int HOUR_CONTAINER = R.id.calendar_hour_container;
    public static final int POPUP_CONTAINER = R.id.calendar_popup_container;
    public static final int CURRENT_TIME_CONTAINER = R.id.calendar_current_time_container;
}

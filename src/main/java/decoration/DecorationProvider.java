/*
 * Lets the day view ask for its pieces without knowing their look: the time column's cells, each
 * event's view for its computed rectangle, and the current-time marker at its offset.
 */
package decoration;

import android.graphics.Rect;

import com.melnerex.calendardayview.EventView;

import calendar.CalendarEventData;
import view.CurrentTimeView;
import view.HourCell;

/**
 * Makes the views the day view shows: the cells of the time column, the event views and the
 * current-time marker.
 */
public interface DecorationProvider {

    HourCell getHourCell(int hour, int minute);

    EventView createEventView(CalendarEventData event, Rect rect, int hourTextHeight, int separatorHeight);

    CurrentTimeView getCurrentTimeView(int top);
}

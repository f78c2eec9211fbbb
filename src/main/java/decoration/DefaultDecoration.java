/*
 * Makes each piece fresh on every call from the shared context. Its only state is the event click
 * listener, which is read when an event view is built.
 */
package decoration;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

import com.melnerex.calendardayview.EventView;

import calendar.CalendarEventData;
import view.CurrentTimeView;
import view.DimenRes;
import view.HourCell;

/**
 * The day view's standard look: labelled ten-minute cells, event views that report taps to the
 * listener set here, and a line at the current time.
 */
public class DefaultDecoration implements DecorationProvider {
    private final Context context;
    /**
     * Null until set; event views made before then get no click handler.
     */
    private EventView.OnEventClickListener eventClickListener;

    public DefaultDecoration(Context context) {
        this.context = context;
    }

    @Override
    public HourCell getHourCell(int hour, int minute) {
        return new HourCell(context, hour, minute);
    }

    @Override
    public EventView createEventView(CalendarEventData event, Rect rect, int hourTextHeight, int separatorHeight) {
        // The rectangle is passed to the view as given.
        return new EventView(context, event, rect, eventClickListener);
    }

    /**
     * top is the time's offset in the time column; the line is drawn where that time's
     * separator is, in the middle of the hour label.
     */
    @Override
    public CurrentTimeView getCurrentTimeView(int top) {
        CurrentTimeView view = new CurrentTimeView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(DimenRes.CURRENT_TIME_HEIGHT));
        // The line starts to the right of the hour labels.
        params.leftMargin = (int) context.getResources().getDimension(DimenRes.HOUR_TEXT_WIDTH);
        // Half the label height puts the line on the separator; top 240 with a 16 px label gives a
        // margin of 248.
        params.topMargin = top + (int) context.getResources().getDimension(DimenRes.HOUR_TEXT_HEIGHT) / 2;
        view.setLayoutParams(params);
        return view;
    }

    public void setOnEventClickListener(EventView.OnEventClickListener listener) {
        // Only views made after this call use the new listener.
        this.eventClickListener = listener;
    }
}

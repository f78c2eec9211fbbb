/*
 * Holds the day view's layout resource id as a constant.
 */
package view;

import com.melnerex.everlastingmemory.R;

/**
 * Layouts of the day view (R.layout entries).
 */
public final class LayoutRes {
    public static final int CALENDAR_DAY_VIEW = R.layout.calendar_day_view;
}

/*
 * Contract the day view reads to place and label one event, plus the done mark it sets and reads
 * back.
 */
package calendar;

import java.util.Calendar;

/**
 * An event of the day view: its title, description, start and end time, and the done mark that
 * markModified() sets and isModified() reads.
 */
public interface CalendarEventData {

	String getTitle();

	String getDescription();

	Calendar getStartTime();

	Calendar getEndTime();

	Boolean markModified();

	Boolean isModified();
}

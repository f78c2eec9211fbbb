/*
 * Mutable holder for one calendar event behind the CalendarEventData interface, with id, title,
 * description, start and end times and a modified flag; setters store the values as given.
 */
package com.melnerex.everlastingmemory;

import java.util.Calendar;

import calendar.CalendarEventData;

class CalendarEvent implements CalendarEventData {

	//================================
	//Fields
	//================================
	private long eventId;
	private String title;
	private String description;
	/**
	 * Starts false; markModified sets it and nothing here clears it.
	 */
	private boolean modified;
	private Calendar startTime;
	private Calendar endTime;
	
	//================================
	//Setters/getters
	//================================
	public Long getEventId() {
		// The primitive id is boxed, so this never returns null; an unset id reads 0.
		return eventId;
	}
	
	void setDescription(String description) {
		this.description = description;
	}
	
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	void setStartTime(Calendar startTime) {
		this.startTime = startTime;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	void setEndTime(Calendar endTime) {
		this.endTime = endTime;
	}
	
	@Override
	public Calendar getEndTime() {
		return this.endTime;
	}
	
	@Override
	public Calendar getStartTime() {
		return this.startTime;
	}
	
	@Override
	public Boolean markModified() {
		this.modified=true;
		// Sets the flag but always reports false.
		return false;
	}
	
	@Override
	public String getDescription() {
		return this.description;
	}
	
	@Override
	public Boolean isModified() {
		return this.modified;
	}
}

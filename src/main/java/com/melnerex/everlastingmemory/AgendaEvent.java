/*
 * Immutable pair of strings handed to the agenda list, set once in the constructor and only read
 * back.
 */
package com.melnerex.everlastingmemory;

/**
 * One row of the agenda entry list: a note's title and its time.
 */
class AgendaEvent {

	//================================
	//Fields
	//================================
	private final String title;
	/**
	 * Kept as text exactly as shown, not parsed into a time.
	 */
	private final String time;

	AgendaEvent(final String title, final String time) {
		this.title = title;
		this.time = time;
	}

	//================================
	//Getters
	//================================
	String getTitle() {
		return title;
	}

	String getTime() {
		return time;
	}
}

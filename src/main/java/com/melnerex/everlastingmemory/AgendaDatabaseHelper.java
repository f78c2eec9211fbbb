/*
 * Opens the agenda SQLite database at schema version 1 and returns a cursor over all rows of its
 * comments table; the table is created on first open, and dropped and rebuilt, losing its rows,
 * when an upgrade runs.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class AgendaDatabaseHelper extends SQLiteOpenHelper{
	
	//==================================
	//Constructor
	//==================================
	AgendaDatabaseHelper(
			final Context mainContext
			){
		super(mainContext, 
				"AgendaDataBase.db", 
				null, 
				1);
	}
	
	//==================================
	//Methods
	//==================================
	//fetch all agenda comments
	Cursor queryComments(){
		// Opens or creates the database file, which runs onCreate the first time; the caller must
		// close the returned cursor.
		return this.getWritableDatabase()
				.rawQuery(
						"select * from comments_table", 
						null
						);
	}
		
	/**
	 * Builds an autoincrement _id key, text title, description and time columns and an integer
	 * daily column; "if not exists" keeps a repeat call from failing.
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {
		//called when database is created for very first time
		//create comment table
		db.execSQL("create table " +
					"if not exists " +
					"comments_table " +
					"( " +
					"_id" +
					" " +
					"integer primary key autoincrement, " +
					"title text, " +
					"description " +
					"text, " +
					"time " +
					"text, " +
					"daily " +
					"integer" +
					")"
					);
	}

	@Override
	public void onUpgrade(
			final SQLiteDatabase db, 
			final int oldVersion, 
			final int newVersion) {
		// called when database needs to be upgraded
		db.execSQL(
				"drop table comments_table");
		// Rebuilds the now empty table right after the drop, so later queries find it again.
		onCreate(db);
	}
}

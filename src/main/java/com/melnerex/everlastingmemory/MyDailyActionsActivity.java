/*
 * Shows agenda notes as timed blocks in a CalendarDayView covering hours 6 to 24 and lets a tap
 * mark blocks. onCreate reads every row from the helper's comments query, turns each into a
 * CalendarEvent with a start and end, and hands the list to the view; rows without a time are
 * chained after the previous block. A tap marks every block sharing the tapped title and writes
 * daily 1 to its row through updateEntry. A load run while AppState's initialized flag is set
 * writes daily 0 to rows holding 1, then clears the flag. A single-thread scheduler refreshes the
 * view every minute until onDestroy.
 */
package com.melnerex.everlastingmemory;

import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.melnerex.calendardayview.CalendarDayView;
import com.melnerex.calendardayview.EventView;

import decoration.DefaultDecoration;
import calendar.CalendarEventData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MyDailyActionsActivity extends AppCompatActivity {
    ArrayList<CalendarEventData> popups;
    CalendarDayView calendarView;
    ScrollView scrollView;
    AgendaDatabaseHelper helper;
    SQLiteDatabase database;
    ScheduledExecutorService scheduler;

    /**
     * Rewrites the event's row with its title, description, start time formatted by timePattern,
     * and the given daily value. For a row loaded without a time, this stores the computed start
     * time in place of the no-time value.
     */
    private void updateEntry(CalendarEvent event, int daily) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.timePattern), Locale.US);
        long id = event.getEventId();
        ContentValues values = new ContentValues();
        values.put("title", event.getTitle());
        values.put("description", event.getDescription());
        values.put("time", dateFormat.format(event.getStartTime().getTimeInMillis()));
        values.put("daily", daily);

        database.update("comments_table", values, "_id=" + id, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_daily_actions);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        helper=new AgendaDatabaseHelper(this);
        database = helper.getWritableDatabase();
        scrollView = findViewById(R.id.popup_scroll);
        calendarView = findViewById(R.id.calendar_view);
        calendarView.setHourRange(6, 24);
        // The cast requires the view's decoration to be a DefaultDecoration.
        final DefaultDecoration defaultDecoration =(DefaultDecoration)calendarView.getDecoration();

        defaultDecoration.setOnEventClickListener(new EventView.OnEventClickListener() {
            @Override
            public void onEventClick(EventView eventView, CalendarEventData event) {
                // Matching is by title, not id, so every block with the same title is marked and
                // written with daily 1. The list is handed to the view again after each match so
                // it redraws.
                for (int i = 0; i < popups.size(); i++) {
                    if (event.getTitle().equals(popups.get(i).getTitle())) {
                        popups.get(i).markModified();
                        calendarView.setPopups(popups);
                        updateEntry((CalendarEvent) popups.get(i), 1);
                    }
                }
            }
        });

        popups = new ArrayList<>();
        Cursor dbCursor = helper.queryComments();
        if (dbCursor != null && dbCursor.moveToFirst()) {
            do {
                // Any exception on a row, for example an unparsable time, skips that row, since
                // popups.add is the last step; loading continues with the next row.
                try {
                    long id = dbCursor.getLong(dbCursor.getColumnIndex("_id"));
                    String title = dbCursor.getString(dbCursor.getColumnIndex("title"));
                    String description = dbCursor.getString(dbCursor.getColumnIndex("description"));
                    String todoTime = dbCursor.getString(dbCursor.getColumnIndex("time"));
                    int daily = dbCursor.getInt(dbCursor.getColumnIndex("daily"));
                    // Blocks last 15 minutes, or 20 when the note has a description.
                    int eventDuration = 15;
                    if (!description.isEmpty()) {
                        eventDuration += 5;
                    }
                    String[] timeString = todoTime.split(":");
                    Calendar startTime = Calendar.getInstance();
                    // endTime is cloned from now before startTime changes, so both keep today's
                    // date and the current seconds; only hour and minute are set below.
                    Calendar endTime = (Calendar) startTime.clone();
                    if (timeString[0].equals("--")) {
                        // Entries without a time are placed right after the previous one
                        if (!popups.isEmpty()) {
                            int lastHour = popups.get(popups.size() - 1).getEndTime().get(Calendar.HOUR_OF_DAY);
                            int lastMinute = popups.get(popups.size() - 1).getEndTime().get(Calendar.MINUTE) + 2;
                            startTime.set(Calendar.HOUR_OF_DAY, lastHour);
                            startTime.set(Calendar.MINUTE, lastMinute);
                            // Below minute 50 the end stays in the same hour, and lenient rollover
                            // handles sums past 59: 10:48 plus 15 is minute 63, which becomes
                            // 11:03. From minute 50 on, the next hour is set directly: 10:55 with
                            // 20 minutes gives 11:(20 - 5) = 11:15.
                            if (startTime.get(Calendar.MINUTE) < 50) {
                                endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                                endTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE) + eventDuration);
                            } else {
                                endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) + 1);
                                endTime.set(Calendar.MINUTE, eventDuration - (60 - startTime.get(Calendar.MINUTE)));
                            }
                        } else {
                            if (startTime.get(Calendar.MINUTE) < 50) {
                                endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                                endTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE) + eventDuration);
                            } else {
                                endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) + 1);
                                endTime.set(Calendar.MINUTE, eventDuration - (60 - startTime.get(Calendar.MINUTE)));
                            }
                        }
                    } else {
                        startTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timeString[0]));
                        startTime.set(Calendar.MINUTE, Integer.valueOf(timeString[1]));
                        if (startTime.get(Calendar.MINUTE) < 50) {
                            endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
                            endTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE) + eventDuration);
                        } else {
                            endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) + 1);
                            endTime.set(Calendar.MINUTE, eventDuration - (60 - startTime.get(Calendar.MINUTE)));
                        }
                    }
                    CalendarEvent event = new CalendarEvent();
                    event.setEventId(id);
                    event.setStartTime(startTime);
                    event.setEndTime(endTime);
                    event.setTitle(title);
                    event.setDescription(description);
                    // A row holding daily 1 is reset to 0 in the database while AppState is
                    // flagged initialized, leaving its block unmarked; otherwise the block is
                    // shown marked.
                    if(daily == 1) {
                        if (AppState.INSTANCE.isInitialized()){
                            updateEntry(event, 0);
                        } else
                            event.markModified();
                    }
                    popups.add(event);
                } catch (Exception ex) {
                }
            } while (dbCursor.moveToNext());
        }
        if (dbCursor != null) {
            dbCursor.close();
        }
        calendarView.setPopups(popups);
        // Clearing the flag here means only a load that saw it set resets daily values; later
        // loads show those rows marked.
        AppState.INSTANCE.setInitialized(false);

        // The first tick runs after 1 second and then every 60 seconds. Each tick posts to the UI
        // thread, refreshes the view and scrolls to the view's reported position less 64.
        // Exceptions inside the tick are caught, so a failed refresh does not end the activity.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate
                (new Runnable() {
                     @Override
                     public void run() {
                         runOnUiThread(new Runnable() {
                             @Override
                             public void run() {
                                 try {
                                     if (calendarView != null) {
                                         calendarView.refresh();
                                         int y = calendarView.getScrolledTime() - 64;
                                         scrollView.scrollTo(0, y);
                                     }
                                 } catch (Exception ex) {
                                 }
                             }
                         });
                     }
                 }, 1, 60, TimeUnit.SECONDS);
    }

    @Override
    public void onDestroy() {
        // Stops the refresh task and closes the database when the screen is gone for good.
        scheduler.shutdownNow();
        helper.close();
        super.onDestroy();
    }
}

/*
 * Robolectric tests that drive the app through its own entry points. The main activity's drawer
 * starts each screen, and the started intent is built into a live activity. Results are checked
 * against the agenda table, scheduled alarms, toasts, spoken text and view state. Helpers keep one
 * main activity per test, build the next started screen from its intent, and seed or read
 * comments_table directly.
 */
package com.melnerex.everlastingmemory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.material.navigation.NavigationView;
import com.melnerex.calendardayview.CalendarDayView;
import com.melnerex.calendardayview.EventView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/**
 * Agenda, note forms, daily alarm and the daily-actions day view, each opened as the app opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest {
  /**
   * Built on first use in a test. JUnit makes a new instance for each test, so every test starts
   * its own main activity.
   */
  private EverlastingMemory main;
  /**
   * Controller of the last screen next() built, kept so a test can end that screen's lifecycle.
   */
  private ActivityController<?> screen;

  /**
   * Inserts a row directly, skipping the forms. A time of "--:--" is how a note without a time is
   * stored, and daily is written as given.
   */
  private void note(String title, String description, String time, int daily) {
    ContentValues v = new ContentValues();
    v.put("title", title);
    v.put("description", description);
    v.put("time", time);
    v.put("daily", daily);
    // The helper is opened and closed around the insert, so the row is committed before the app
    // reads it.
    AgendaDatabaseHelper db = new AgendaDatabaseHelper(RuntimeEnvironment.getApplication());
    db.getWritableDatabase().insert("comments_table", null, v);
    db.close();
  }

  /** Rows of comments_table as "title|description|time|daily". */
  private ArrayList<String> rows() {
    // Reads columns 1 to 4 by index, skipping column 0, in the order queryComments returns.
    ArrayList<String> rows = new ArrayList<>();
    AgendaDatabaseHelper db = new AgendaDatabaseHelper(RuntimeEnvironment.getApplication());
    Cursor c = db.queryComments();
    while (c.moveToNext()) {
      rows.add(c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getInt(4));
    }
    c.close();
    db.close();
    return rows;
  }

  /** Starts the app and picks the drawer entry; returns the screen it starts. */
  private <T extends Activity> T open(NavigationMenu.Screen screen, Class<T> type) {
    // Idling lets work posted during startup finish before the drawer is used.
    if (main == null) {
      main = Robolectric.buildActivity(EverlastingMemory.class).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Cleared so next() sees only the activity this selection starts.
    shadowOf(main).clearNextStartedActivities();
    NavigationView nav = main.findViewById(R.id.nav_view);
    // The item is found by the enum ordinal, so the drawer's item ids must equal the Screen
    // ordinals.
    main.onNavigationItemSelected(nav.getMenu().findItem(screen.ordinal()));
    return next(main, type);
  }

  /** Builds the screen that the activity started last. */
  private <T extends Activity> T next(Activity from, Class<T> type) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    // Fails with both class names when the wrong screen was started.
    assertEquals(type.getName(), intent.getComponent().getClassName());
    // Built from the started intent so its extras reach the screen; setup drives it to resumed.
    ActivityController<T> built = Robolectric.buildActivity(type, intent).setup();
    screen = built;
    return built.get();
  }

  private void click(Activity a, int id) {
    a.findViewById(id).performClick();
    // Idling runs whatever the click posted, such as database writes, toasts and started
    // activities.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void select(MyAgendaActivity agenda, int position) {
    ListView list = agenda.findViewById(R.id.listView);
    // Acts like a touch on the row: the list's item click listener gets the row's view, position
    // and id.
    list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
  }

  /** Fills the new-note form opened by the agenda's add button; saved by its fab. */
  private MyAgendaCreateNote fill(String title, String description, Integer hour, int minute) {
    // A null hour leaves daily unchecked. Otherwise the daily box must reveal the picker before
    // the hour and minute are set. The form is returned unsaved.
    MyAgendaActivity agenda = open(NavigationMenu.Screen.AGENDA, MyAgendaActivity.class);
    click(agenda, R.id.fabAdd);
    MyAgendaCreateNote form = next(agenda, MyAgendaCreateNote.class);
    ((EditText) form.findViewById(R.id.titleEditText)).setText(title);
    ((EditText) form.findViewById(R.id.descriptionEditText)).setText(description);
    if (hour != null) {
      ((CheckBox) form.findViewById(R.id.dailyCheck)).setChecked(true);
      TimePicker picker = form.findViewById(R.id.timePicker);
      assertEquals(View.VISIBLE, picker.getVisibility());
      picker.setHour(hour);
      picker.setMinute(minute);
    }
    return form;
  }

  private ShadowAlarmManager alarms() {
    // Shadow of the application's alarm manager, which the app schedules reminders on.
    return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
  }

  private TextView row(MyAgendaActivity agenda, int position, int id) {
    // position counts visible children, which here are all the rows.
    return ((ListView) agenda.findViewById(R.id.listView)).getChildAt(position).findViewById(id);
  }

  /**
   * Two seeded notes appear in insertion order, with title, description and time in their row
   * views; a touched row turns blue.
   */
  @Test
  public void agendaListsEveryNoteAndSelectsATouchedRow() {
    note("Pills", "two of them", "08:30", 0);
    note("Call Anna", "", "--:--", 0);
    MyAgendaActivity agenda = open(NavigationMenu.Screen.AGENDA, MyAgendaActivity.class);

    assertEquals(2, ((ListView) agenda.findViewById(R.id.listView)).getCount());
    assertEquals("Pills", row(agenda, 0, R.id.chat_item_title).getText().toString());
    assertEquals("two of them", row(agenda, 0, R.id.chat_item_message).getText().toString());
    assertEquals("08:30", row(agenda, 0, R.id.chat_item_date).getText().toString());
    assertEquals("Call Anna", row(agenda, 1, R.id.chat_item_title).getText().toString());

    select(agenda, 1);
    View touched = ((ListView) agenda.findViewById(R.id.listView)).getChildAt(1);
    // Selection is shown by the row's background colour.
    assertEquals(Color.BLUE, ((ColorDrawable) touched.getBackground()).getColor());
  }

  /**
   * Speech replaces the typed title but is added to the typed description on a new line. Saving
   * stores the picked time and schedules one wake-up alarm.
   */
  @Test
  public void newNoteTakesSpeechStoresItsTimeAndSetsTheAlarm() {
    MyAgendaCreateNote form = fill("typed", "Kitchen", 7, 5);
    say(form, R.id.speechTitleButton, "Water the plants");
    say(form, R.id.speechDescriptionButton, "on the balcony");
    click(form, R.id.fab);

    assertEquals(Arrays.asList("Water the plants|Kitchen\non the balcony|07:05|0"), rows());
    // exact, at the next 07:05:01 (tomorrow when it has passed today)
    ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
    // The trigger is 07:05:01, so hour, minute and second are all checked.
    Calendar at = Calendar.getInstance();
    at.setTimeInMillis(alarm.triggerAtTime);
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    assertEquals(Arrays.asList(7, 5, 1), Arrays.asList(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE), at.get(Calendar.SECOND)));
    long ahead = alarm.triggerAtTime - System.currentTimeMillis();
    // At most a day ahead: at 08:00 the alarm falls tomorrow, 23 h 5 min 1 s away.
    assertTrue(ahead > 0 && ahead <= 24 * 3600 * 1000L);

    // Saving returns to the agenda, where the new note is the first row.
    MyAgendaActivity list = next(form, MyAgendaActivity.class);
    assertEquals("Water the plants", row(list, 0, R.id.chat_item_title).getText().toString());
  }

  /**
   * Presses a speech button, checks that it asked for speech recognition, and answers with the
   * given words as the only result.
   */
  private void say(Activity form, int button, String words) {
    click(form, button);
    Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
    Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
        new ArrayList<>(Arrays.asList(words)));
    // Delivers the answer to the form the way the recognizer's result would arrive.
    shadowOf(form).receiveResult(asked, Activity.RESULT_OK, answer);
  }

  /**
   * Two rules of the new-note form, run in sequence in one test so the second part sees the first
   * part's row.
   */
  @Test
  public void noteFormRules() {
    // without "daily" the note has no time and no alarm
    click(fill("Read", "", null, 0), R.id.fab);
    // Without daily, the time stays empty and daily is 0.
    assertEquals(Arrays.asList("Read||--:--|0"), rows());
    assertNull(alarms().peekNextScheduledAlarm());
    // an empty title is refused with a message, nothing stored
    click(fill("   ", "words", 9, 0), R.id.fab);
    // The blank title is refused with a message.
    assertEquals("Please write something", ShadowToast.getTextOfLatestToast());
    // Still one row, the one from the first part.
    assertEquals(1, rows().size());
    assertNull(alarms().peekNextScheduledAlarm());
  }

  /**
   * The edit form opens with the selected note's fields, and daily is checked because the note has
   * a time. Saving rewrites that row in place, keeping the other row and the order.
   */
  @Test
  public void editNoteOpensFilledAndOverwritesTheRow() {
    note("Walk", "park", "--:--", 0);
    note("Pills", "blue", "19:40", 0);
    MyAgendaActivity agenda = open(NavigationMenu.Screen.AGENDA, MyAgendaActivity.class);
    select(agenda, 1);
    click(agenda, R.id.fabEdit);
    MyAgendaEditNote form = next(agenda, MyAgendaEditNote.class);

    EditText title = form.findViewById(R.id.titleEditText);
    assertEquals("Pills", title.getText().toString());
    assertEquals("blue", ((EditText) form.findViewById(R.id.descriptionEditText)).getText().toString());
    assertTrue(((CheckBox) form.findViewById(R.id.dailyCheck2)).isChecked());
    TimePicker picker = form.findViewById(R.id.timePicker2);
    assertEquals(View.VISIBLE, picker.getVisibility());
    assertEquals(Arrays.asList(19, 40), Arrays.asList(picker.getHour(), picker.getMinute()));

    title.setText("Red pills");
    picker.setMinute(45);
    click(form, R.id.fab);
    // Only the title and minute changed and the count is the same, so the save updated the row
    // rather than inserting one.
    assertEquals(Arrays.asList("Walk|park|--:--|0", "Red pills|blue|19:45|0"), rows());
  }

  /**
   * Delete asks for confirmation, and the positive button removes only the selected first row.
   */
  @Test
  public void deleteAsksAndYesRemovesTheRow() {
    note("Walk", "park", "--:--", 0);
    note("Pills", "blue", "19:40", 0);
    MyAgendaActivity agenda = open(NavigationMenu.Screen.AGENDA, MyAgendaActivity.class);
    select(agenda, 0);
    click(agenda, R.id.fabDelete);
    AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Do you want to delete this note?", shadowOf(ask).getMessage().toString());
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idles so the deletion posted by the button runs before the rows are read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Arrays.asList("Pills|blue|19:40|0"), rows());
  }

  /**
   * Edit and delete with no row selected both show and speak the same message, start nothing and
   * open no dialog.
   */
  @Test
  public void editAndDeleteWithoutSelectionSaySo() {
    note("Walk", "park", "--:--", 0);
    MyAgendaActivity agenda = open(NavigationMenu.Screen.AGENDA, MyAgendaActivity.class);
    for (int button : new int[] {R.id.fabEdit, R.id.fabDelete}) {
      // Toasts and started activities are reset for each button, so one button's output cannot
      // pass the other's checks.
      ShadowToast.reset();
      shadowOf(agenda).clearNextStartedActivities();
      click(agenda, button);
      assertEquals("Select a note first", ShadowToast.getTextOfLatestToast());
      // The agenda's speech engine; its spoken text is cleared below before the next button.
      TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
      assertEquals("Select a note first", shadowOf(tts).getLastSpokenText());
      shadowOf(tts).clearLastSpokenText();
      assertNull(shadowOf(agenda).getNextStartedActivity());
      assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
    assertEquals(1, rows().size());
  }

  /** Fires each scheduled alarm: "HH:mm message" of the reminder that its broadcast opens. */
  private ArrayList<String> reminders() {
    // The list is copied because firing an alarm may change the scheduled set while it is being
    // iterated.
    ArrayList<String> seen = new ArrayList<>();
    for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms().getScheduledAlarms())) {
      alarms().fireAlarm(alarm);
      shadowOf(Looper.getMainLooper()).idle();
      Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      // Each alarm's broadcast must start MyAgendaAlert, whose dialog carries the reminder text.
      assertEquals(MyAgendaAlert.class.getName(), started.getComponent().getClassName());
      MyAgendaAlert alert = Robolectric.buildActivity(MyAgendaAlert.class, started).setup().get();
      AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
      // %tR formats the trigger time as 24-hour hours and minutes, for example 06:30.
      seen.add(String.format("%tR %s", alarm.triggerAtTime, shadowOf(dialog).getMessage()));
      dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      shadowOf(Looper.getMainLooper()).idle();
      // Pressing OK must close the alert screen.
      assertTrue(alert.isFinishing());
    }
    // Sorted so the result does not depend on scheduling order.
    Collections.sort(seen);
    return seen;
  }

  /**
   * Each timed note schedules its own alarm. Editing the second note's title and hour replaces
   * only that alarm, so two remain, the edited one at 16:05 with the new title.
   */
  @Test
  public void eachTimedNoteHasItsOwnAlarmAndReminder() {
    click(fill("Feed the cat", "", 6, 30), R.id.fab);
    click(fill("Call Lena", "", 15, 5), R.id.fab);
    // Two saves give two alarms.
    assertEquals(2, alarms().getScheduledAlarms().size());

    // An edit of the second note's title and time replaces its alarm alone.
    MyAgendaActivity agenda = open(NavigationMenu.Screen.AGENDA, MyAgendaActivity.class);
    select(agenda, 1);
    click(agenda, R.id.fabEdit);
    MyAgendaEditNote form = next(agenda, MyAgendaEditNote.class);
    ((EditText) form.findViewById(R.id.titleEditText)).setText("Call Lena and Tom");
    ((TimePicker) form.findViewById(R.id.timePicker2)).setHour(16);
    click(form, R.id.fab);
    assertEquals(Arrays.asList("06:30 Reminder: Feed the cat", "16:05 Reminder: Call Lena and Tom"), reminders());
  }

  private FrameLayout events(MyDailyActionsActivity day) {
    // Event views are the popup container's children, in note order.
    return day.findViewById(R.id.calendar_popup_container);
  }

  private boolean done(EventView event) {
    // A done event is shown with a gray content background.
    return ((ColorDrawable) event.content.getBackground()).getColor() == Color.GRAY;
  }

  /**
   * The timed note is seeded with daily 1, and the day's first opening clears it. A tap then marks
   * it done in the view and in the row, and a later reopening keeps the mark. The view also
   * scrolls to the current time after a delay.
   */
  @Test
  public void dailyActionsShowsNotesMarksDoneAndScrollsToNow() throws Exception {
    note("Pills", "blue", "09:00", 1);
    note("Walk", "", "--:--", 0);
    MyDailyActionsActivity day = open(NavigationMenu.Screen.CALENDAR, MyDailyActionsActivity.class);

    // first opening of the day: the done mark of yesterday is cleared
    assertEquals(Arrays.asList("Pills|blue|09:00|0", "Walk||--:--|0"), rows());
    // Both notes show, including the one without a time.
    assertEquals(2, events(day).getChildCount());
    EventView pills = (EventView) events(day).getChildAt(0);
    assertFalse(done(pills));
    assertEquals("Pills", ((TextView) pills.content).getText().toString());

    // A tap marks the event done at once and sets the row's daily to 1.
    pills.performClick();
    assertTrue(done((EventView) events(day).getChildAt(0)));
    assertEquals("Pills|blue|09:00|1", rows().get(0));

    // after a second the view scrolls to the current time
    Thread.sleep(1500);
    // After the real-time wait, idling runs the scroll that was posted.
    shadowOf(Looper.getMainLooper()).idle();
    ScrollView scroll = day.findViewById(R.id.popup_scroll);
    CalendarDayView calendar = day.findViewById(R.id.calendar_view);
    // Maximum scroll offset; it must be positive so the clamp below is really exercised.
    int bottom = calendar.getHeight() - scroll.getHeight();
    assertTrue(bottom > 0);
    // The expected offset is the scrolled time less 64, clamped to 0 through bottom; a scrolled
    // time of 700 with bottom 900 gives 636.
    assertEquals(Math.max(0, Math.min(bottom, calendar.getScrolledTime() - 64)), scroll.getScrollY());
    // Ends this screen before the next opening builds a new one.
    screen.pause().stop().destroy();

    // later openings keep the mark
    MyDailyActionsActivity again = open(NavigationMenu.Screen.CALENDAR, MyDailyActionsActivity.class);
    // Same day, so the mark stays.
    assertTrue(done((EventView) events(again).getChildAt(0)));
    screen.pause().stop().destroy();
  }

  /**
   * Checks the top margin and the height in an event view's layout params.
   */
  private void assertPlace(EventView event, int top, int height) {
    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) event.getLayoutParams();
    assertEquals(Arrays.asList(top, height), Arrays.asList(p.topMargin, p.height));
  }

  /**
   * Places events by time at 2 px per minute from the start hour. A note with an empty description
   * lasts 15 minutes and one with a description lasts 20. A note without a time follows the
   * previous one by 2 minutes. Changing the hour range moves the events, and an empty range is
   * refused.
   */
  @Test
  public void dayViewTimeRules() {
    note("A", "", "10:55", 0);
    note("B", "x", "--:--", 0);
    note("C", "x", "12:45", 0);
    MyDailyActionsActivity day = open(NavigationMenu.Screen.CALENDAR, MyDailyActionsActivity.class);
    // The screen is ended first; its event views and their params can still be read afterwards.
    screen.pause().stop().destroy();
    FrameLayout events = events(day);
    // cells of 20 px per ten minutes from 6:00; events start below the separator: + 16 / 2 + 1
    // A 10:55-11:10 (15 minutes, across the hour)
    assertPlace((EventView) events.getChildAt(0), 4 * 120 + 110 + 9, 30);
    // B without a time: 2 minutes after A, 11:12-11:32 (20 minutes with a description)
    assertPlace((EventView) events.getChildAt(1), 5 * 120 + 24 + 9, 40);
    // C 12:45-13:05
    assertPlace((EventView) events.getChildAt(2), 6 * 120 + 90 + 9, 40);

    CalendarDayView calendar = day.findViewById(R.id.calendar_view);
    // The view now starts at 10:00, and the events already shown are moved.
    calendar.setHourRange(10, 12);
    // Event A at 10:55 is 55 minutes in: 110 + 9.
    assertPlace((EventView) events.getChildAt(0), 110 + 9, 30);
    try {
      // A range whose end equals its start must throw IllegalArgumentException.
      calendar.setHourRange(12, 12);
      throw new AssertionError("an empty hour range was taken");
    } catch (IllegalArgumentException expected) {
    }
  }
}

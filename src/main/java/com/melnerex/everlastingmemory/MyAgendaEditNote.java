/*
 * Edits an existing agenda note whose row id arrives as a long extra under the completeMe string
 * key. onCreate loads that row from comments_table into the inputs and sets the daily box and time
 * picker from the stored time; only after that does it attach the checkbox listener. Saving with a
 * non-blank title runs updateNote, which rewrites title, description, time and daily for the same
 * row. updateNote also re-arms or cancels the note's alarm, using the row id as the request code
 * just as the create screen does. Speech results return through onActivityResult under codes
 * distinct from the create screen's.
 */
package com.melnerex.everlastingmemory;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyAgendaEditNote extends AppCompatActivity {
    ImageButton titleSpeechButton, descriptionSpeechButton;
    EditText titleInput, descriptionInput;
    TimePicker timePicker;
    TextView timeLabel;
    CheckBox dailyCheckBox;
    AgendaDatabaseHelper helper;
    SQLiteDatabase database;

    /**
     * Follows the same rules as creating a note but overwrites the row whose id came in the
     * intent. Unchecking daily sets the time back to the default string and daily back to 0, and
     * cancels the note's alarm.
     */
    private void updateNote() {
        Bundle extras = getIntent().getExtras();
        // Bundle.getLong gives 0 when the key is missing. The id serves both as the where-clause
        // value and as the alarm request code.
        long id = extras.getLong(getString(R.string.completeMe));
        String noteTitle = titleInput.getText().toString();
        String noteBody = descriptionInput.getText().toString();
        ContentValues values = new ContentValues();
        values.put("title", noteTitle);
        values.put("description", noteBody);
        values.put("time", getString(R.string.noTime));
        // daily is always written as 0 here, whatever the row held; the daily actions screen's
        // click handler is what writes 1.
        values.put("daily", 0);
        if (dailyCheckBox.isChecked()) {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Same formatting as the create screen: clear() drops the date so only hour and minute
            // reach the pattern, and a 0 to 23 picker hour set into HOUR is carried past noon by
            // the lenient calendar.
            c.set(Calendar.HOUR, timePicker.getCurrentHour());
            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            c.set(Calendar.SECOND, 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.timePattern), Locale.US);
            Date date = new Date(c.getTimeInMillis());
            String time = dateFormat.format(date);
            values.put("time", time);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            // Parsing back assumes the pattern yields hour of day and minute as its first two
            // colon-separated fields. For example, picking 07:05 when it is 21:00 gives today
            // 07:05:01, which has passed, so the alarm goes to tomorrow 07:05:01.
            String[] timeString = time.split(":");
            calendar.set(Calendar.HOUR_OF_DAY,Integer.valueOf(timeString[0]));
            calendar.set(Calendar.MINUTE,Integer.valueOf(timeString[1]));
            calendar.set(Calendar.SECOND,1);
            calendar.set(Calendar.MILLISECOND,0);
            // A time already passed today fires tomorrow
            if(calendar.getTimeInMillis() <= System.currentTimeMillis()) calendar.add(Calendar.DATE, 1);
            String title = titleInput.getText().toString();
            Intent intent = new Intent(this, MyDailyActionAlarmReceiver.class);
            intent.putExtra(getString(R.string.descriptionExtra),title);
            // Same receiver and (int) id as the create screen. FLAG_UPDATE_CURRENT puts the new
            // title extra into the existing PendingIntent, and setExact on that same PendingIntent
            // moves the earlier alarm to the new time.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, (int) id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else {
            // Receiver and request code match the alarm set earlier; extras are not compared.
            Intent intent = new Intent(this, MyDailyActionAlarmReceiver.class);
            ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(PendingIntent.getBroadcast(this, (int) id, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is a long, so the concatenated where clause holds only digits. The update writes
        // nothing if no row has that id.
        database.update("comments_table", values, "_id=" + id, null);
    }

    /**
     * Short toast for the blank-title case on save.
     */
    void showToast(CharSequence sequence) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, sequence, duration);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 3333 && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            titleInput.setText(thingsYouSaid.get(0).toString());
        } else if (requestCode == 4444 && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            descriptionInput.append("\n" + thingsYouSaid.get(0).toString());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // After this screen finishes, the agenda list is brought back: CLEAR_TOP with SINGLE_TOP
        // reuses an agenda already in the task instead of starting a second one.
        super.onBackPressed();
        Intent intent = new Intent(this, MyAgendaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_agenda_edit_note);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        helper = new AgendaDatabaseHelper(this);
        database = helper.getWritableDatabase();
        titleSpeechButton = findViewById(R.id.speechTitleButton);
        descriptionSpeechButton = findViewById(R.id.speechDescriptionButton);
        titleInput = findViewById(R.id.titleEditText);
        descriptionInput = findViewById(R.id.descriptionEditText);
        timePicker = findViewById(R.id.timePicker2);
        timeLabel = findViewById(R.id.timeLabel2);
        dailyCheckBox = findViewById(R.id.dailyCheck2);
        // Same id source as updateNote: the row is read once here and written back on save.
        Bundle extras = getIntent().getExtras();
        long id = extras.getLong(getString(R.string.completeMe));
        Cursor dbcursor = database.rawQuery("select * from comments_table where " + "_id=" + id, null);
        if (null != dbcursor) {
            // If no row has this id, the inputs stay empty and the box keeps its layout default.
            if (dbcursor.moveToFirst()) {
                titleInput.setText(dbcursor.getString(dbcursor.getColumnIndex("title")));
                descriptionInput.setText(dbcursor.getString(dbcursor.getColumnIndex("description")));
                // A stored time equal to the noTime string means not daily, so the box is
                // unchecked and the picker hidden. Any other value is split on ':' to fill the
                // picker; for example, 14:30 sets hour 14 and minute 30.
                String todoTime = dbcursor.getString(dbcursor.getColumnIndex("time"));
                if (todoTime.equals(getString(R.string.noTime))) {
                    dailyCheckBox.setChecked(false);
                    timeLabel.setVisibility(View.INVISIBLE);
                    timePicker.setVisibility(View.INVISIBLE);
                } else {
                    dailyCheckBox.setChecked(true);
                    timeLabel.setVisibility(View.VISIBLE);
                    timePicker.setVisibility(View.VISIBLE);
                    String[] timeString = todoTime.split(":");
                    timePicker.setCurrentHour(Integer.valueOf(timeString[0]));
                    timePicker.setCurrentMinute(Integer.valueOf(timeString[1]));
                }
            }
            dbcursor.close();
        }
        // The listener is attached after the loaded row has set the box, so the setChecked calls
        // above do not fire it; that is why visibility is set there by hand.
        dailyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timePicker.setVisibility(View.VISIBLE);
                    timeLabel.setVisibility(View.VISIBLE);
                } else {
                    timePicker.setVisibility(View.INVISIBLE);
                    timeLabel.setVisibility(View.INVISIBLE);
                }
            }
        });
        FloatingActionButton addNoteButton = findViewById(R.id.fab);
        // Same flow as the create screen: a blank title only shows a toast, otherwise updateNote
        // runs, and in both cases the agenda is started with CLEAR_TOP.
        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String noteTitle = titleInput.getText().toString().trim();
                if (noteTitle.equalsIgnoreCase("")) {
                    showToast("Please write something");
                } else {
                    updateNote();
                }
                Intent intent = new Intent(MyAgendaEditNote.this, MyAgendaActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        titleSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech something!");
                // EXTRA_PREFER_OFFLINE exists from API 23; code 3333 routes the result to the
                // title.
                if (Build.VERSION.SDK_INT >= 23) {
                    speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
                }
                startActivityForResult(speechRecognizerIntent, 3333);
            }
        });
        descriptionSpeechButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech something!");
                if (Build.VERSION.SDK_INT >= 23) {
                    speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
                }
                // Code 4444 routes the result to the description.
                startActivityForResult(speechRecognizerIntent, 4444);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closing the helper also closes the database handle opened in onCreate, after which
        // updateNote cannot run.
        helper.close();
        super.onDestroy();
    }
}

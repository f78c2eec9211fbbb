/*
 * Creates a new agenda note from typed or spoken title and description and stores it as a row in
 * comments_table through AgendaDatabaseHelper. onCreate wires the views, opens the writable
 * database kept for the activity's life, and hides the time picker until the daily box is checked.
 * Tapping the floating button with a non-blank title calls saveNote, which inserts the row. For
 * daily notes it also schedules an exact alarm whose request code is the new row id, which lets
 * the edit screen replace or cancel it later. Speech input comes back through onActivityResult.
 */
package com.melnerex.everlastingmemory;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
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

public class MyAgendaCreateNote extends AppCompatActivity {
    ImageButton titleSpeechButton, descriptionSpeechButton;
    EditText titleInput, descriptionInput;
    TimePicker timePicker;
    TextView timeLabel;
    CheckBox dailyCheckBox;
    /**
     * Helper and database are created in onCreate and used by saveNote; neither is usable after
     * onDestroy closes the helper.
     */
    AgendaDatabaseHelper helper;
    SQLiteDatabase database;

    /**
     * Starts from a row with the default no-time string and daily 0, and replaces the time only
     * when the daily box is checked. The alarm half splits the formatted time on ':' and reads
     * fields 0 and 1 as hour of day and minute. The timePattern resource must therefore begin with
     * a 24-hour hour and a minute separated by a colon.
     */
    private void saveNote() {
        String noteTitle = titleInput.getText().toString();
        String noteBody = descriptionInput.getText().toString();
        ContentValues values = new ContentValues();
        values.put("title", noteTitle);
        values.put("description", noteBody);
        values.put("time", getString(R.string.noTime));
        values.put("daily", 0);
        String time = null;
        if (dailyCheckBox.isChecked()) {
            Calendar c = Calendar.getInstance();
            // clear() drops the date and AM_PM, so only the picker's time reaches the formatter.
            // The picker gives 0 to 23, and the lenient calendar turns HOUR 15 with AM into 15:00.
            c.clear();
            c.set(Calendar.HOUR, timePicker.getCurrentHour());
            c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            c.set(Calendar.SECOND, 0);
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.timePattern), Locale.US);
            Date date = new Date(c.getTimeInMillis());
            time = dateFormat.format(date);
            values.put("time", time);
        }
        // insert returns -1 when the row cannot be written; the id is the alarm's request code.
        long id = database.insert("comments_table", null, values);
        Log.d("MyAgendaCreateNote", "create id = " + id);
        if (dailyCheckBox.isChecked()) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            // Starts from now, so the alarm lands today at the picked time. For example, at 18:30
            // a pick of 08:15 gives today 08:15:01, which has already passed, so it moves to
            // tomorrow 08:15:01.
            Calendar calendar = Calendar.getInstance();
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
            // (int) id narrows the row id to the request code. The edit screen builds the same
            // receiver intent with the same code, so its FLAG_UPDATE_CURRENT and setExact replace
            // this alarm instead of adding a second one. setExact schedules one firing at the
            // computed instant.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, (int) id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * Short toast, shown by the save button when the title is blank.
     */
    void showToast(CharSequence sequence) {
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(this, sequence, duration);
        toast.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            titleInput.setText(thingsYouSaid.get(0).toString());
        } else if (requestCode == 2222 && resultCode == RESULT_OK) {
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
        setContentView(R.layout.activity_my_agenda_create_note);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        helper = new AgendaDatabaseHelper(this);
        // This writable handle is kept for saveNote and closed with the helper in onDestroy.
        database = helper.getWritableDatabase();
        titleSpeechButton = findViewById(R.id.speechTitleButton);
        descriptionSpeechButton = findViewById(R.id.speechDescriptionButton);
        titleInput = findViewById(R.id.titleEditText);
        descriptionInput = findViewById(R.id.descriptionEditText);
        timePicker = findViewById(R.id.timePicker);
        timeLabel = findViewById(R.id.timeLabel);
        dailyCheckBox = findViewById(R.id.dailyCheck);
        // The picker and its label start hidden and then follow the daily box through the listener
        // below; INVISIBLE keeps their layout space.
        timePicker.setVisibility(View.INVISIBLE);
        timeLabel.setVisibility(View.INVISIBLE);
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
        // A blank or whitespace-only title shows a toast and saves nothing. Either way the agenda
        // is then started with CLEAR_TOP. If an agenda is below this screen in the task, that
        // finishes this screen, and without SINGLE_TOP it also recreates that agenda instance.
        addNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String noteTitle = titleInput.getText().toString().trim();
                if (noteTitle.equalsIgnoreCase("")) {
                    showToast("Please write something");
                } else {
                    saveNote();
                }
                Intent intent = new Intent(MyAgendaCreateNote.this, MyAgendaActivity.class);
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
                // EXTRA_PREFER_OFFLINE exists from API 23, so it is only added there. Request code
                // 1111 makes onActivityResult fill the title.
                if (Build.VERSION.SDK_INT >= 23) {
                    speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, true);
                }
                startActivityForResult(speechRecognizerIntent, 1111);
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
                // Request code 2222 sends the result to the description instead.
                startActivityForResult(speechRecognizerIntent, 2222);
            }
        });
    }

    @Override
    protected void onDestroy() {
        helper.close();
        super.onDestroy();
    }
}

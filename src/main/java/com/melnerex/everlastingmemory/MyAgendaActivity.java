/*
 * Lists the notes in comments_table through a SimpleCursorAdapter and tracks one tapped row by its
 * _id. The add, edit and delete buttons act on that selection. Add and edit open separate
 * activities; delete asks for confirmation and then removes the row. Both onCreate and onResume
 * rebuild the list and clear the selection, so returning from the editor shows fresh data. One
 * writable database handle is opened in onCreate and released in onDestroy.
 */
package com.melnerex.everlastingmemory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MyAgendaActivity extends AppCompatActivity {

    AgendaDatabaseHelper dbHelper;
    SQLiteDatabase database;
    ListView listView;
    /**
     * Edit and delete act only while this is true; reloading the list always clears it.
     */
    private boolean hasSelection = false;
    /**
     * Row _id of the tapped note; -1 until a tap, and only meaningful while hasSelection is true.
     */
    private long selectedId = -1;


    private void loadComments() {
        // create the grid item mapping
        String[] from = new String[] { "title", "description", "time" };
        // _id is returned too because CursorAdapter requires a column with that name for row ids,
        // even though it is not displayed.
        String[] returnedCols = new String[] {"_id", "title", "description", "time"};
        // Paired by position with from: title, description and time fill the title, message and
        // date views.
        int[] to = new int[] { R.id.chat_item_title, R.id.chat_item_message, R.id.chat_item_date };

        // fill in the list item layout
        Cursor c = database.query("comments_table", returnedCols, null,
                null, null, null, null);
        SimpleCursorAdapter itemAdapter = new SimpleCursorAdapter(MyAgendaActivity.this, R.layout.list_item_chat, c,
                from, to, 0);
        // The cursor of the list's previous adapter is closed before the new adapter replaces it.
        if (listView.getAdapter() != null) ((SimpleCursorAdapter) listView.getAdapter()).getCursor().close();
        listView.setAdapter(itemAdapter);

        // The id passed here is the row's _id supplied by the cursor adapter, which is why delete
        // and edit can use it directly.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                int numChildren = parent.getChildCount();
                int i = 0;
                // Only the currently visible child views are repainted; rows scrolled off screen
                // keep whatever colour they last had.
                for (i = 0; i < numChildren; i++) {
                    View child = parent.getChildAt(i);
                    child.setBackgroundColor(Color.parseColor("#aab2c99a"));
                }
                view.setBackgroundColor(Color.BLUE);
                hasSelection = true;
                selectedId = id;
                Log.d("MyAgendaActivity", "select pos = " + position);
                Log.d("MyAgendaActivity", "select id = " + id);
            }
        });
    }

    private void styleDialogDivider(Dialog dialog) {
        View titleDivider = dialog.findViewById(getResources().getIdentifier("titleDivider", "id", "android"));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(getResources().getColor(R.color.dialogTitleDivider));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_agenda);

        Toolbar myChildToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myChildToolbar);

        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // nothing selected yet
        hasSelection = false;


        // get widget references
        listView = findViewById(R.id.listView);

        // open the database
        dbHelper = new AgendaDatabaseHelper(this);
        // Writable because the delete button removes rows through this handle; closed in onDestroy.
        database = dbHelper.getWritableDatabase();

        // Runs again in onResume on first start; the previous adapter's cursor is closed then.
        loadComments();

        //enable add
        FloatingActionButton createBtn = findViewById(R.id.fabAdd);
        createBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MyAgendaActivity.this, MyAgendaCreateNote.class);
                startActivity(i);
            }
        });

        //enable delete
        FloatingActionButton deleteBtn = findViewById(R.id.fabDelete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelection) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyAgendaActivity.this);
                    builder.setTitle(getString(R.string.deleteConfirmationTitle))
                            .setMessage(getString(R.string.deleteNoteConfirmation))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(getString(R.string.buttonTextYes),
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After deleting by _id, the list is reloaded with nothing
                                    // selected.
                                    database.delete("comments_table", "_id=" + selectedId, null);
                                    hasSelection = false;
                                    loadComments();
                                }
                            }).setNegativeButton(getString(R.string.buttonTextNo), null);
                    AlertDialog dialog = builder.show();
                    styleDialogDivider(dialog);
                } else {
                    String selectNote = getResources().getString(R.string.selectNote);
                    Toast.makeText(MyAgendaActivity.this, selectNote, Toast.LENGTH_SHORT).show();
                    // The hint is shown as a toast and also spoken when speech is enabled.
                    SpeechHelper.speak(selectNote);
                }
            }
        });

        //enable edit
        FloatingActionButton editBtn = findViewById(R.id.fabEdit);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasSelection) {
                    Intent i = new Intent(MyAgendaActivity.this, MyAgendaEditNote.class);
                    // The editor receives the row _id under the key held by the completeMe string
                    // resource.
                    i.putExtra(getString(R.string.completeMe), selectedId);
                    startActivity(i);
                } else {
                    String selectNote = getResources().getString(R.string.selectNote);
                    Toast.makeText(MyAgendaActivity.this, selectNote, Toast.LENGTH_SHORT).show();
                    SpeechHelper.speak(selectNote);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        hasSelection = false;
        loadComments();
    }

    @Override
    protected void onDestroy() {
        // Closing the helper also releases the writable database opened in onCreate.
        dbHelper.close();
        super.onDestroy();
    }
}

/*
 * Shows a single reminder dialog built from an intent extra and closes the activity once it is
 * acknowledged.
 */
package com.melnerex.everlastingmemory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class MyAgendaAlert extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_agenda_alert);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Appends the extra stored under the descriptionExtra key straight after the reminder
        // text. The intent must carry extras, and the dialog can't be cancelled, so only OK closes
        // it.
        builder.setMessage(getString(R.string.reminderText)+ getIntent().getExtras().getString(getString(R.string.descriptionExtra))).setCancelable(false)
                .setPositiveButton(getString(R.string.buttonTextOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Finishing here leaves no empty activity behind the dialog.
                MyAgendaAlert.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}

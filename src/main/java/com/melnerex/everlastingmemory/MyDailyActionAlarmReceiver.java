/*
 * Opens MyAgendaAlert when a note alarm fires, passing the note title on under the same extra key;
 * NEW_TASK is needed because the activity is started from a receiver's context.
 */
package com.melnerex.everlastingmemory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyDailyActionAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(context.getString(R.string.descriptionExtra));
        Intent launchIntent = new Intent(context, MyAgendaAlert.class);
        launchIntent.putExtra(context.getString(R.string.descriptionExtra), title);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launchIntent);
    }
}

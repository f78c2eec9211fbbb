/*
 * Shows the splash layout for 6000 ms, then finishes itself and starts the main activity;
 * destroying the screen first cancels the pending launch.
 */
package com.melnerex.everlastingmemory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

public class MySplashScreen extends Activity {

	private Timer timer;
	private boolean timerScheduled=false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		//start timer of 6 seconds
		this.timer=new Timer();
		this.timer.schedule(
				new TimerTask(){

					// Runs on the Timer's background thread, not the UI thread.
					public void run() {
						MySplashScreen.this.finish();

						//start app
						startActivity(new Intent(MySplashScreen.this,	EverlastingMemory.class));
					}},
				6000
		);
		this.timerScheduled=true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set once the task is scheduled, so cancel runs only after scheduling succeeded.
		if (this.timerScheduled) {
			this.timer.cancel();
		}
		this.timer.purge();
	}
}

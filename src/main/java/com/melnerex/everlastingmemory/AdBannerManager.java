/*
 * Counts app runs in private shared preferences: each construction reads the stored count,
 * advances it with wraparound and writes it back, while the banner methods do no banner work
 * beyond a log line in initBanner.
 */
package com.melnerex.everlastingmemory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

class AdBannerManager {
	
	//==================================
	//fields
	//==================================
	private final Activity activity;
	private int nbRuns;
	
	//==================================
	//constructor
	//==================================
	AdBannerManager(
			final Context activityContext
			){
		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity=(Activity) activityContext;
		
		//get the amount of runs
		final SharedPreferences settings=
				activityContext.getSharedPreferences(
						"PREFS_RUN", 
						Activity.MODE_PRIVATE
						);
		//get runs count
		int defaultValue=1;
		this.nbRuns=
				settings.getInt(
						"nbRun", 
						defaultValue
						);
		//increment number of runs
		this.nbRuns++;
		// Wraps after 5: with nothing stored the default 1 becomes 2, later runs give 3, 4, 5,
		// then 6 resets to 1, so the stored cycle is 2, 3, 4, 5, 1.
		if (this.nbRuns>5){
			this.nbRuns=1;
		}
		
		//save the number of runs
		final SharedPreferences.Editor editor=
				settings.edit();
		editor.putInt(
				"nbRun", 
				this.nbRuns
				);
		// apply writes to disk in the background, so the constructor does not wait for the save.
		editor.apply();
	}
	
	//==================================
	//methods
	//==================================
	void onResume(){
	}
	
	void attachActivity(final Activity mainActivity){
	}
	
	void initBanner(){
		Log.v("MyAdMob", "init_banner");
	}
	
	void destroyBanner(){
	}
}

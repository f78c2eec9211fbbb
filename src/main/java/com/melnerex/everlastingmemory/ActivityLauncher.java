package com.melnerex.everlastingmemory;

import android.content.Intent;
import android.view.MenuItem;

/**
 * Navigation action that always starts the same activity class. The menu item and the screen info
 * are ignored.
 */
class ActivityLauncher implements
NavigationMenu.ScreenAction{

	//=========================================
	//Fields
	//=========================================
	private final Class targetActivity;

	//=========================================
	//Constructor
	//=========================================
	ActivityLauncher(final Class activityClass){
		this.targetActivity=activityClass;
	}

	//=========================================
	//Private methods
	//=========================================
	private Intent createIntent(final EverlastingMemory application){
		return new Intent(application,this.targetActivity);
	}

	//=========================================
	//Methods
	//=========================================
	@Override
	public void perform(
			final EverlastingMemory application,
			final MenuItem menuItem,
			final NavigationMenu.Screen info
			) {
		// Started from the main activity's context, so the new screen joins that activity's task.
		application.startActivity(this.createIntent(application));
	}
}

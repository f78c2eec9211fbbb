/*
 * Opens one fixed activity class from a navigation menu entry: the class given at construction is
 * kept, and each perform call starts it with an explicit intent from the calling activity,
 * ignoring the menu item and screen it receives.
 */
package com.melnerex.everlastingmemory;

import android.content.Intent;
import android.view.MenuItem;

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
	private Intent createIntent(final EverlastingMemory activity){
		// Explicit intent: the calling activity supplies the context and the stored class picks
		// the target.
		return new Intent(activity,this.targetActivity);
	}

	//=========================================
	//Methods
	//=========================================
	@Override
	public void perform(
			final EverlastingMemory activity,
			final MenuItem menuItem,
			final NavigationMenu.Screen screen
			) {
		activity.startActivity(this.createIntent(activity));
	}
}

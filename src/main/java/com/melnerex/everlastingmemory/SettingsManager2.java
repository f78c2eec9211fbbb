/*
 * Keeps a reference to the main activity so that clear can later remove it from the default
 * preferences' listeners.
 */
package com.melnerex.everlastingmemory;

import android.preference.PreferenceManager;

/**
 * The settings' part of the main activity's life: made with it, cleared when the app exits.
 */
class SettingsManager2 {
    private final EverlastingMemory activity;

    SettingsManager2(EverlastingMemory activity) {
        this.activity = activity;
    }

    /**
     * Stops the activity hearing preference changes: undoes the registration made in onCreate.
     */
    void clear() {
        // The activity itself is the listener, so this must be the same instance that was
        // registered.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .unregisterOnSharedPreferenceChangeListener(activity);
    }
}

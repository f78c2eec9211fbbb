/*
 * Thin reader over the default shared preferences. Every getter first turns a string resource id
 * into the key, so callers never spell keys themselves. Integer-like settings are stored as text
 * and parsed on read. reset fills in the XML defaults and registerListener hooks up change
 * callbacks.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The default shared preferences, read by the string resource that holds each key. The screen
 * preferences (MySettingActivity) write the same file under the same keys.
 */
class PreferenceStore {
    private final Context context;
    private final SharedPreferences prefs;

    PreferenceStore(Context context) {
        this.context = context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private String key(int keyResId) {
        // Resolved on every call from the context's resources.
        return context.getString(keyResId);
    }

    boolean getBoolean(int keyResId, boolean defaultValue) {
        return prefs.getBoolean(key(keyResId), defaultValue);
    }

    String getString(int keyResId, String defaultValue) {
        return prefs.getString(key(keyResId), defaultValue);
    }

    /**
     * A ListPreference or EditTextPreference stores its value as a string, here a whole number in
     * decimal.
     */
    int getInt(int keyResId, int defaultValue) {
        // The default is turned into text so that a missing key parses back to it. A stored "500"
        // gives 500, while a value that is not a whole number throws NumberFormatException.
        return Integer.parseInt(prefs.getString(key(keyResId), Integer.toString(defaultValue)));
    }

    int getOrdinal(int keyResId, int defaultValue) {
        // An ordinal is stored exactly like an int, as decimal text.
        return getInt(keyResId, defaultValue);
    }

    /**
     * Fills in the defaults of the settings screen; values the user chose stay.
     */
    void reset() {
        // With readAgain false, the defaults are applied only the first time this runs for the
        // app.
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // The preferences hold listeners weakly, so the caller must keep its own reference for
        // callbacks to continue.
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }
}

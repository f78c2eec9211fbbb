/*
 * Reads app settings from a PreferenceStore using string-resource keys, each with a fixed
 * fallback: enabled defaults to true, the limit to 100 and the view mode to MAIN_VIEW. Callers can
 * also wipe all values or register for change callbacks.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.content.SharedPreferences;

class SettingsManager {
    private PreferenceStore prefs;

    SettingsManager(Context context) {
        setPrefs(new PreferenceStore(context));
    }

    private void setPrefs(PreferenceStore prefs) {
        this.prefs = prefs;
    }

    boolean isEnabled() {
        return prefs.getBoolean(R.string.setting_key_enable, true);
    }

    String getSavedText() {
        return prefs.getString(R.string.setting_key_saved_text, "");
    }

    int getLimit() {
        return prefs.getInt(R.string.setting_key_limit, 100);
    }


    /**
     * The mode is stored as an enum ordinal, so reordering NavigationMenu.Screen changes what saved values
     * mean. It falls back to MAIN_VIEW.
     */
    NavigationMenu.Screen getViewMode() {

        // The stored number is read as an ordinal and turned back into a Screen by fromOrdinal.
        return NavigationMenu.Screen.fromOrdinal(
                prefs.getOrdinal(
                        R.string.setting_key_view_mode,
                        NavigationMenu.Screen.MAIN_VIEW.ordinal()
                )
        );
    }

    void resetSettings() {
        prefs.reset();
    }

    /**
     * The listener is handed to the store unchanged.
     */
    void registerPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs.registerListener(listener);
    }
}

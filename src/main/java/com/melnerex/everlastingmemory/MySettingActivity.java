/*
 * Hosts a PreferenceFragment built from the preferences XML under the app's toolbar. The fragment
 * writes each change straight to the default shared preferences, so the screen keeps no state of
 * its own.
 */
package com.melnerex.everlastingmemory;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings screen: speech, home screen, notification title and protected radius, kept in the
 * default shared preferences that SettingsManager reads.
 */
public class MySettingActivity extends AppCompatActivity {

    /**
     * Public and static so the framework can build it again from its class when the activity is
     * recreated.
     */
    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Runs only on first creation. After recreation the fragment manager restores the
        // fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            // The platform fragment manager is used because PreferenceFragment is a platform
            // fragment.
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_frame, new SettingsFragment())
                    .commit();
        }
    }
}

/*
 * A checkbox preference that runs super.onClick first, so the checkbox has already toggled, then
 * passes the settings manager's enabled flag to SpeechHelper.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class MyAudioPreference extends CheckBoxPreference {
    public MyAudioPreference (Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        super.onClick();
        SpeechHelper.setEnabled(AppState.INSTANCE.getSettingsManager().isEnabled());
    }
}

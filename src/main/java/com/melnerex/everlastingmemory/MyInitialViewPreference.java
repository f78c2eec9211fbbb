/*
 * A list setting whose choices are the screens of NavigationMenu.ScreenGroup.GROUP_FEATURE. Each
 * choice is labelled with the screen's title and stores its ordinal as a string. The first screen
 * of the group is the default. The constructor builds the options once, then copies their labels
 * and keys into the two parallel arrays ListPreference uses.
 */
package com.melnerex.everlastingmemory;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ComparisonChain;

import java.util.ArrayList;
import java.util.List;

public class MyInitialViewPreference extends ListPreference {

    public MyInitialViewPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        List<PreferenceOption> options = buildOptions(context);
        applyOptions(options, defaultOptionValue());
    }

    private static List<PreferenceOption> buildOptions(Context context) {
        List<PreferenceOption> options = new ArrayList<>();
        for (final NavigationMenu.Screen destination : NavigationMenu.ScreenGroup.GROUP_FEATURE.getScreens()) {
            // The stored value is the ordinal, so reordering NavigationMenu.Screen changes which
            // screen a saved value selects.
            options.add(new PreferenceOption("" + destination.ordinal(), context.getString(destination.getTitleResId())));
        }
        return options;
    }
    /**
     * Takes the first screen of the group; an empty group makes get(0) throw.
     */
    private static String defaultOptionValue() {
        return "" + NavigationMenu.ScreenGroup.GROUP_FEATURE.getScreens().get(0).ordinal();
    }

    /**
     * Entries and values come from the same list in the same order, so the label at index i pairs
     * with the value at index i.
     */
    private void applyOptions(List<PreferenceOption> options, String defaultValue) {
        setEntries(buildEntries(options));
        setEntryValues(buildEntryValues(options));
        setDefaultValue(defaultValue);
    }

    private CharSequence[] buildEntries(List<PreferenceOption> options) {
        List<CharSequence> entries = new ArrayList<>();
        for (PreferenceOption option : options) {
            entries.add(option.getLabel());
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }
    private CharSequence[] buildEntryValues(List<PreferenceOption> options) {
        List<CharSequence> entries = new ArrayList<>();
        for (PreferenceOption option : options) {
            entries.add(option.getKey());
        }
        return entries.toArray(new CharSequence[entries.size()]);
    }

    /**
     * A selectable option: the key is the stored value, the label is shown to the user.
     */
    static class PreferenceOption implements Comparable<PreferenceOption> {
        private final String key;
        private final String label;

        PreferenceOption(String key, String label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public int compareTo(PreferenceOption other) {
            // Orders by label first and uses the key only to break ties: "A"/"3" sorts before
            // "B"/"1", and "A"/"1" before "A"/"3".
            return ComparisonChain.start().compare(getLabel(), other.getLabel()).compare(getKey(), other.getKey()).result();
        }

        String getKey() {
            return key;
        }

        String getLabel() {
            return label;
        }
    }

}

/*
 * Stores each posting option in the default shared preferences as one int, keyed by KEY plus the
 * option number, so option 1 lives at "post_settings_option_1". getOptionsList gives the labels,
 * indexed first by option and then by the stored choice.
 */
package com.welrilix.blu.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

/**
 * The posting options that the settings screen offers, each kept as the index of its choice in
 * the app's preferences.
 */
public class PostSettings {

    /**
     * Option 1, the posting order: choice 0 "In order", 1 "Random".
     */
    public static final int POSTING_ORDER = 1;
    private static final String KEY = "post_settings_option_";

    /**
     * The choices of each option by index. Index 0 is never shown, so it is empty.
     */
    public static List<String[]> getOptionsList() {
        return Arrays.asList(new String[0], new String[]{"In order", "Random"});
    }

    /**
     * The chosen index of the option, 0 until a choice is kept.
     */
    public static int getOption(Context context, int option) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY + option, 0);
    }

    /**
     * Callers pass an index into the option's choices, because Settings.getDefault uses the stored
     * value as an array index; apply writes in the background, but getOption sees the new value at
     * once.
     */
    public static void resetOption(Context context, int option, int which) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY + option, which).apply();
    }
}

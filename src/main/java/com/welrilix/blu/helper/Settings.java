/*
 * Builds the ten settings rows from parallel title and summary arrays, and maps row positions to
 * three headed sections. getDefault reads the Facebook login state and the posting order option
 * when it is called, so its list is a snapshot to rebuild after either changes. isRandomPosting
 * and setRandomPosting map the posting order's choice 1 to true and choice 0 to false.
 */
package com.welrilix.blu.helper;

import android.content.Context;

import com.facebook.Profile;
import com.welrilix.blu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the settings screen, and the rows themselves with their sections.
 */
public class Settings {

    /**
     * Row i takes TITLES[i] and SUMMARIES[i], and getDefault loops over TITLES' length, so the two
     * arrays need the same ten entries in the same order.
     */
    private static final int[] TITLES = {R.string.settings_accounts_title, R.string.settings_permissions_title,
            R.string.settings_posting_title, R.string.settings_alarms_title, R.string.settings_subscription_title,
            R.string.settings_donate_title, R.string.settings_help_title, R.string.settings_blog_title,
            R.string.settings_privacy_title, R.string.settings_change_log_title};
    /**
     * Row 2's summary is the current posting order, so it has no string here.
     */
    private static final int[] SUMMARIES = {R.string.settings_accounts_summary, R.string.settings_permissions_summary,
            0, R.string.settings_alarms_summary, R.string.settings_subscription_summary,
            R.string.settings_donate_summary, R.string.settings_help_summary, R.string.settings_blog_summary,
            R.string.settings_privacy_summary, R.string.settings_change_log_summary};
    private static final String[] HEADERS = {"Accounts", "Posting", "About"};

    private final String title;
    private final String summary;

    private Settings(String title, String summary) {
        this.title = title;
        this.summary = summary;
    }

    /**
     * The ten rows in the order SettingsActivity handles them. While nobody is logged in with
     * Facebook, Alarms and Subscription (rows 3 and 4) ask for the login.
     */
    public static List<Settings> getDefault(Context context) {
        boolean loggedOut = Profile.getCurrentProfile() == null;
        // Example: a stored choice of 1 picks "Random" from option 1's choices {"In order",
        // "Random"}; a stored value outside 0 to 1 throws ArrayIndexOutOfBoundsException here.
        String choice = PostSettings.getOptionsList().get(PostSettings.POSTING_ORDER)[PostSettings.getOption(context, PostSettings.POSTING_ORDER)];
        List<Settings> list = new ArrayList<>();
        for (int i = 0; i < TITLES.length; i++) {
            // Row 2 is tested first, so the 0 in SUMMARIES[2] is never passed to getString.
            String summary = i == 2 ? choice
                    : (i == 3 || i == 4) && loggedOut ? context.getString(R.string.login_with_facebook)
                    : context.getString(SUMMARIES[i]);
            list.add(new Settings(context.getString(TITLES[i]), summary));
        }
        return list;
    }

    /**
     * Rows 0-1 are section 0, rows 2-4 section 1 and the rest section 2.
     */
    private static int getSection(int position) {
        // Example: position 4 gives section 1 ("Posting"), position 5 gives section 2 ("About").
        return position < 2 ? 0 : position < 5 ? 1 : 2;
    }

    /**
     * The section's id; its last character tells the sections apart.
     */
    public static String getSectionHeaderId(int position) {
        return "section_" + getSection(position);
    }

    public static String getSectionHeader(int position) {
        // HEADERS holds one name per section number that getSection returns.
        return HEADERS[getSection(position)];
    }

    /**
     * Whether posts are added in random order: the posting order option's "Random" choice.
     */
    public static boolean isRandomPosting(Context context) {
        return PostSettings.getOption(context, PostSettings.POSTING_ORDER) == 1;
    }

    public static void setRandomPosting(Context context, boolean random) {
        PostSettings.resetOption(context, PostSettings.POSTING_ORDER, random ? 1 : 0);
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }
}

/*
 * A fixed pair of title and icon for one cell of the new-post grid, built only by getPostOptions.
 */
package com.welrilix.blu.helper;

import com.welrilix.blu.R;

import java.util.Arrays;
import java.util.List;

/**
 * A cell of the new-post grid: a title and its icon.
 */
public class Option {

    private final String title;
    private final int icon;

    private Option(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    /**
     * The post types in the order of their type numbers: 0 Text, 1 Photo, 2 Link.
     */
    public static List<Option> getPostOptions() {
        // Arrays.asList gives a fixed-size list, so adding or removing throws and callers that
        // need changes must copy it; a cell's position is its post type number.
        return Arrays.asList(new Option("Text", R.drawable.ic_post_text),
                new Option("Photo", R.drawable.ic_post_photo),
                new Option("Link", R.drawable.ic_post_link));
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}

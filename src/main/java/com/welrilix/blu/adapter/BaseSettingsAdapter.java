/*
 * Holds the Settings rows for a RecyclerView adapter whose subclasses only make and bind the
 * views.
 */
package com.welrilix.blu.adapter;

import android.support.v7.widget.RecyclerView;

import com.welrilix.blu.helper.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of {@link Settings}. Subclasses create and bind the rows.
 */
public abstract class BaseSettingsAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<Settings> items = new ArrayList<>();

    public void addAll(List<Settings> settings) {
        // Appends rather than replaces, so adding the same list twice shows each row twice.
        items.addAll(settings);
        notifyDataSetChanged();
    }

    public Settings getItem(int position) {
        // A position outside 0 to getItemCount() - 1 throws.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

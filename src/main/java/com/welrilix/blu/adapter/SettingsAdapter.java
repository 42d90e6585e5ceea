package com.welrilix.blu.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrilix.blu.R;
import com.welrilix.blu.adapter.holders.SettingsHeaderViewHolder;
import com.welrilix.blu.adapter.holders.SettingsItemViewHolder;
import com.welrilix.blu.helper.Settings;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * Custom adapter for displaying Settings with sticky section headers.
 */
public class SettingsAdapter extends BaseSettingsAdapter<SettingsItemViewHolder> implements StickyRecyclerHeadersAdapter<SettingsHeaderViewHolder> {

    /**
     * Assigns a layout to the view
     */
    @Override
    public SettingsItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // There is one item view type, so the type argument is not used.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_settings, viewGroup, false);
        return new SettingsItemViewHolder(view);
    }

    /**
     * Binds the viewholder to the correct position in the list
     */
    @Override
    public void onBindViewHolder(SettingsItemViewHolder viewHolder, int position) {
        // Each row shows only the setting's title and summary.
        Settings setting = getItem(position);

        viewHolder.title.setText(setting.getTitle());
        viewHolder.summary.setText(setting.getSummary());
    }

    /**
     * Gets the current header ID
     */
    @Override
    public long getHeaderId(int position) {
        // The header id is the last character of the section id, widened to a long, so "...A"
        // gives 65. Adjacent rows whose section ids end in the same character fall under one
        // sticky header. An empty section id would throw.
        return Settings.getSectionHeaderId(position).charAt(Settings.getSectionHeaderId(position).length() - 1);
    }

    /**
     * Sets the layout to the header
     */
    @Override
    public SettingsHeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_header_view, viewGroup, false);
        return new SettingsHeaderViewHolder(view);
    }

    /**
     * Binds the header to the right position
     */
    @Override
    public void onBindHeaderViewHolder(SettingsHeaderViewHolder viewHolder, int position) {
        // The header text is looked up by item position, so it must agree with the section id used
        // for grouping.
        String headerText = Settings.getSectionHeader(position);
        viewHolder.title.setText(headerText);
    }

}

/*
 * Binds each Option of a list to the item_option layout, reusing recycled cells.
 */
package com.welrilix.blu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrilix.blu.R;
import com.welrilix.blu.helper.Option;

import java.util.List;

/**
 * OptionsAdapter class. Shows each {@link Option} as a cell with its icon above its title.
 */
public class OptionsAdapter extends ArrayAdapter<Option> {

    /**
     * Constructor. The grid flag is accepted for the callers' sake; the cell is the same either
     * way.
     */
    public OptionsAdapter(Context context, boolean grid, List<Option> objects) {
        // The layout given to the superclass is the same one that getView inflates.
        super(context, R.layout.item_option, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when the list has none to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_option, parent, false);
        }
        // Icon and title are both set every time, so a reused cell never keeps the previous
        // option's content.
        Option option = getItem(position);
        ((ImageView) convertView.findViewById(R.id.iv_item_option_icon)).setImageResource(option.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_item_option_title)).setText(option.getTitle());
        return convertView;
    }
}

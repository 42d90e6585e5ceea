/*
 * RecyclerView holder for a settings item row that looks up the title and summary TextViews once
 * at construction, so binding can set them directly.
 */
package com.welrilix.blu.adapter.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrilix.blu.R;

public class SettingsItemViewHolder extends RecyclerView.ViewHolder {

	public TextView title, summary;
	
	public View view;
	
	public SettingsItemViewHolder(View itemView) {
		super(itemView);
		
		title = (TextView) itemView.findViewById(R.id.tv_item_settings_title);
		summary = (TextView) itemView.findViewById(R.id.tv_item_settings_summary);
	}

}

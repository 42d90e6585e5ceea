/*
 * RecyclerView holder for a settings header row, looking up its title TextView once when the
 * holder is created.
 */
package com.welrilix.blu.adapter.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.welrilix.blu.R;

public class SettingsHeaderViewHolder extends RecyclerView.ViewHolder {
	
	public TextView title;

	public SettingsHeaderViewHolder(View itemView) {
		super(itemView);
		
		title = (TextView) itemView.findViewById(R.id.tv_header_title);
	}

}

/*
 * Binds a list of User objects to rows inflated from item_subscription. Each row shows the user id
 * as text, a round icon holding the id's first two characters in upper case, and a rectangular
 * badge reading active or inactive depending on isExpired. getView reuses recycled row views
 * through a ViewHolder stored as the view tag. Both drawables take their color from the shared
 * ColorGenerator, keyed by their text.
 */
package com.welrilix.blu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.welrilix.blu.R;
import com.welrilix.blu.helper.User;

import java.util.List;
import java.util.Locale;

public class SubscriptionAdapter extends ArrayAdapter<User>{
	
	/**
	 * Caches the three child views of a row, so a recycled row needs no findViewById lookups.
	 */
	private static class ViewHolder {
        ImageView icon;
        ImageView active;
        TextView userId;
    }
	
	/**
	 * The MATERIAL palette's getColor picks a color from the key's hash, so equal text gets an
	 * equal color on every row.
	 */
	ColorGenerator generator = ColorGenerator.MATERIAL;
	public SubscriptionAdapter(Context context, List<User> objects) {
		super(context, R.layout.item_subscription , objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		User user = getItem(position);
        ViewHolder viewHolder;
        String icon = "", active="active";
        // Inflates only when no recycled view is offered; otherwise the holder comes back from the
        // tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_subscription, parent, false);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_item_subscription_icon);
            viewHolder.active = (ImageView) convertView.findViewById(R.id.iv_item_subscription_active_icon);
            viewHolder.userId = (TextView) convertView.findViewById(R.id.tv_item_subscription_user_id);
            convertView.setTag(viewHolder);
        } else 
            viewHolder = (ViewHolder) convertView.getTag();
        
        // Ids that are missing or shorter than two characters leave the icon text empty
        try {
        	// Example: user id "ab123" gives icon text "AB".
        	icon = user.getUserId().substring(0, 2).toUpperCase(Locale.getDefault());
		} catch (Exception e) {
		}
        
        viewHolder.userId.setText(user.getUserId());
        viewHolder.icon.setImageDrawable(TextDrawable.builder().buildRound(icon, generator.getColor(icon)));	

		if(user.isExpired())
			active = "inactive";
        
        viewHolder.active.setImageDrawable(TextDrawable.builder().buildRect(active.toLowerCase(Locale.getDefault()), generator.getColor(active.toLowerCase(Locale.getDefault()))));
        return convertView;
	}

}

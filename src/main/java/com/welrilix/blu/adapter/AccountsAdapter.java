package com.welrilix.blu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.welrilix.blu.R;
import com.welrilix.blu.helper.Account;
import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * AccountsAdapter class.  A simple {@link android.widget.ArrayAdapter} that caches all
 * {@link Object}'s that it receives and displays the necessary information
 */
public class AccountsAdapter extends ArrayAdapter<Account> {

    /**
     * MATERIAL picks a colour from the key's hash, so the same key always gives the same colour in
     * every row.
     */
    ColorGenerator generator = ColorGenerator.MATERIAL;

    /**
     * Constructor
     */
    public AccountsAdapter(Context context, List<Account> objects) {
        super(context, R.layout.item_account, objects);
    }

    /**
     * Method for getting the view of a custom {@link View} created for the child
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get the desired item in the adapter
        Account account = getItem(position);

        // caching the views
        ViewHolder holder;
        // A row view is inflated and given a holder only when there is no view to recycle.
        // Otherwise the holder is read back from its tag, so every field set below must be set for
        // every item.
        if (convertView == null) {
            holder = new ViewHolder();

            // inflate view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_account, parent, false);

            // initialize view components
            holder.icon = (CircularImageView) convertView.findViewById(R.id.iv_item_account_icon);
            holder.login = (ImageView) convertView.findViewById(R.id.iv_item_account_login);
            holder.subscription = (ImageView) convertView.findViewById(R.id.iv_item_account_subscription);
            holder.id = (ImageView) convertView.findViewById(R.id.iv_item_account_id);
            holder.install = (ImageView) convertView.findViewById(R.id.iv_item_account_install);
            holder.account = (TextView) convertView.findViewById(R.id.tv_item_account);
            holder.view = (LinearLayout) convertView.findViewById(R.id.ll_item);

            // store the holder in the view
            convertView.setTag(holder);
        }

        // obtain the views
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // update the components with the information from the Object
        holder.account.setText(account.getUsername());
        // All three badges use the keys "I" and "U", so every true state shares one colour and
        // every false state shares another.
        holder.login.setImageDrawable(TextDrawable.builder().buildRect(account.isLoggedIn() ? "LOGGED IN" : "LOGGED OUT", generator.getColor(account.isLoggedIn() ? "I" : "U")));
        holder.install.setImageDrawable(TextDrawable.builder().buildRect(account.isInstalled() ? "INSTALLED" : "UNINSTALLED", generator.getColor(account.isInstalled() ? "I" : "U")));
        holder.subscription.setImageDrawable(TextDrawable.builder().buildRect(account.isSubscribed() ? "PAID" : "FREE", generator.getColor(account.isSubscribed() ? "I" : "U")));
        // The no-image case also goes through Picasso. A pending URL load from this view's
        // previous item is then replaced instead of landing on the new row later.
        if (account.getImageUrl() != null) {
            Picasso
                    .with(getContext())
                    .load(account.getImageUrl())
                    .placeholder(R.drawable.ic_action_account_circle_active)
                    .into(holder.icon);
        }
        else {
            Picasso
                    .with(getContext())
                    .load(R.drawable.ic_action_account_circle_inactive)
                    .placeholder(R.drawable.ic_action_account_circle_active)
                    .into(holder.icon);
        }
        // The parentheses make this arithmetic before concatenation: id 0 shows "1". Without them
        // it would read "01".
        holder.id.setImageDrawable(TextDrawable.builder().buildRound("" + (account.getId() + 1), generator.getColor("T")));

        return convertView;
    }

    /**
     * Class for caching the views in a row
     */
    private static class ViewHolder {
        CircularImageView icon;
        ImageView login;
        TextView account;
        ImageView id;
        ImageView subscription;
        ImageView install;
        View view;
    }
}

package com.welrilix.blu.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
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
import com.welrilix.blu.helper.Post;
import com.welrilix.blu.notification.Notification;
import com.welrilix.blu.scheduler.Schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * PostAdapter class.  A simple {@link android.widget.ArrayAdapter} that caches all
 * {@link Object}'s that it receives and displays the necessary information
 */
public class PostAdapter extends ArrayAdapter<Post> {

    ColorGenerator generator = ColorGenerator.MATERIAL;

    /**
     * Constructor
     */
    public PostAdapter(Context context, List<Post> objects) {
        super(context, R.layout.item_post, objects);
    }

    /**
     * Method for getting the view of a custom {@link View} created for the child
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get the desired item in the adapter
        Post post = getItem(position);
        List<Schedule> schedules = post.getSchedules();

        // caching the views
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // inflate view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_post, parent, false);

            // initialize view components
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_post_icon);
            holder.postType = (ImageView) convertView.findViewById(R.id.iv_item_post_type);
            holder.type = (ImageView) convertView.findViewById(R.id.iv_item_type);
            holder.schedules = (ImageView) convertView.findViewById(R.id.iv_item_post_schedules);
            holder.post = (TextView) convertView.findViewById(R.id.tv_item_post);
            holder.creator = (TextView) convertView.findViewById(R.id.tv_item_post_creator);
            holder.draft = (TextView) convertView.findViewById(R.id.tv_item_post_draft);
            holder.view = (LinearLayout) convertView.findViewById(R.id.ll_item);

            // store the holder in the view
            convertView.setTag(holder);
        }

        // obtain the views
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // set selection colors
        updateCheckedState(holder.view, post.isSelected());

        // set post style depending on whether its currently being posted
        if (post.isBeingPosted()) {
            // The typeface is set in both branches because recycled rows keep their previous
            // style.
            holder.post.setTypeface(null, Typeface.BOLD);
        }
        else {
            holder.post.setTypeface(null, Typeface.NORMAL);
        }

        // set the text color depending on whether the post is currently posted
        if (post.isCurrentlyPosted()) {
            holder.post.setTextColor(getContext().getResources().getColor(R.color.primary));
        }
        else {
            holder.post.setTextColor(getContext().getResources().getColor(android.R.color.tertiary_text_light));
        }

        // update the components with the information from the Object
        String title = TextUtils.isEmpty(post.getTitle()) ? "Default title" : post.getTitle();
        holder.post.setText(title);

        // set draft or activity depending on the post
        if (post.getActivity() == null) {
            // Activity text takes priority over the draft flag; "draft" appears only when there is
            // no activity.
            holder.draft.setText(post.isDraft() ? "draft" : "");
        }
        else {
            holder.draft.setText(post.getActivity());
        }

        // set post type
        String postType = "";
        // Type 0 is text, 1 is photo, 2 is link, and any other value is also shown as text.
        switch (post.getPostType()) {
            case 0:
                postType = "text";
                break;

            case 1:
                postType = "photo";
                break;

            case 2:
                postType = "link";
                break;

            default:
                postType = "text";
        }

        // The colour is keyed by the type word, so every post of one type gets the same colour.
        holder.postType.setImageDrawable(TextDrawable.builder().buildRect(postType.toUpperCase(Locale.getDefault()), generator.getColor(postType)));
        // The title is never null or empty here because of the fallback above.
        holder.icon.setImageDrawable(TextDrawable.builder().buildRound(title.substring(0, 1), generator.getColor(title.charAt(0))));
        // When the post has schedules, the count badge replaces the draft or activity text set
        // above; without schedules the badge is cleared, so a recycled row never keeps another's.
        if (schedules != null && schedules.size() > 0) {
            holder.schedules.setImageDrawable(TextDrawable.builder().buildRound("" + schedules.size(), generator.getColor("R")));
            holder.draft.setText("");
        }
        else {
            holder.schedules.setImageDrawable(null);
        }
        // The keys "c" and "p" give comments and posts two fixed, distinct colours.
        holder.type.setImageDrawable(TextDrawable.builder().buildRect(post.isComment() ? "COMMENT" : "POST", generator.getColor(post.isComment() ? "c" : "p")));
        String creator = "";
        // The creator string is parsed into a list of accounts, and the first entry must be
        // non-null. Three creators show as "<first> and 2 others", two as "<first> and 1 other".
        if (Account.getListFromString(post.getCreator()) != null && Account.getListFromString(post.getCreator()).size() >= 1 && Account.getListFromString(post.getCreator()).get(0) != null) {
            creator = Account.getListFromString(post.getCreator()).get(0).getUsername();
            if (Account.getListFromString(post.getCreator()).size() > 1) {
                creator += (" and " + (Account.getListFromString(post.getCreator()).size() - 1) + (Account.getListFromString(post.getCreator()).size() - 1 == 1 ? " other" : " others"));
            }
        }
        holder.creator.setText(creator);
        // A new listener is made on every bind, so a recycled row's click always refers to the
        // post now bound to it.
        holder.creator.setOnClickListener(new CustomOnClickListener(post));

        return convertView;
    }

    /**
     * Class to handle onClick for the post
     */
    private class CustomOnClickListener implements View.OnClickListener {
        private final Post post;

        /**
         * Constructor
         * @param post {@link Post}
         */
        public CustomOnClickListener(Post post) {
            this.post = post;
        }

        /**
         * Method to compute what happens on click.
         * @param v {@link View}
         */
        @Override
        public void onClick(View v) {
            String creator = "";
            if (Account.getListFromString(post.getCreator()) != null && Account.getListFromString(post.getCreator()).size() >= 1 && Account.getListFromString(post.getCreator()).get(0) != null) {
                if (Account.getListFromString(post.getCreator()).size() > 0) {
                    // Joins usernames with ", " between all but the last two and " and " before
                    // the last, e.g. "a, b and c".
                    for (int i = 0; i < Account.getListFromString(post.getCreator()).size(); i++) {
                        creator += Account.getListFromString(post.getCreator()).get(i).getUsername();
                        if (i < Account.getListFromString(post.getCreator()).size() - 2) {
                            creator += ", ";
                        }
                        else if (i == Account.getListFromString(post.getCreator()).size() - 2) {
                            creator += " and ";
                        }
                    }
                }
                Notification.toast(getContext(), creator);
            }
        }
    }

    /**
     * Method for updating a view's state depending on whether it has been checked or not
     * @param view    {@link View} the {@link Post} has been assigned to
     * @param checked {@link boolean} true if its selected
     */
    private void updateCheckedState(View view, boolean checked) {
        // Both branches set a colour, so a recycled row never keeps the previous item's selection
        // background.
        if (checked) {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.primary_light));
        }
        else {
            view.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }
    }

    /**
     * Method for getting the currently selected {@link Post}'s
     * @return {@link List} of all currently selected {@link Post}'s
     */
    public List<Post> getSelection() {
        // Scans in adapter order and returns a new list, which is empty when nothing is selected.
        List<Post> list = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).isSelected()) {
                list.add(getItem(i));
            }
        }
        return list;
    }

    /**
     * Class for caching the views in a row
     */
    private static class ViewHolder {
        ImageView icon;
        ImageView postType;
        ImageView type;
        ImageView schedules;
        TextView post;
        TextView draft;
        TextView creator;
        View view;
    }
}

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
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.welrilix.blu.R;
import com.welrilix.blu.constants.Constant.PostService.GraphObjectType;
import com.welrilix.blu.constants.Constant.PostService.RequestType;
import com.welrilix.blu.helper.Account;
import com.welrilix.blu.scheduler.Alarm;
import com.welrilix.blu.scheduler.Recurrence;
import com.welrilix.blu.scheduler.Schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * AlarmsAdapter class.  A simple {@link android.widget.ArrayAdapter} that caches all
 * {@link Object}'s that it receives and displays the necessary information
 */
public class AlarmsAdapter extends ArrayAdapter<Alarm> {

    ColorGenerator generator = ColorGenerator.MATERIAL;

    /**
     * Constructor
     */
    public AlarmsAdapter(Context context, List<Alarm> objects) {
        super(context, R.layout.item_alarm, objects);
    }

    /**
     * Method for getting the view of a custom {@link View} created for the child
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get the desired item in the adapter
        Alarm alarm = getItem(position);
        // This may be null or empty; the posts badge below checks for both.
        List<Schedule> schedules = alarm.getSchedules();

        // caching the views
        ViewHolder holder;
        // A row view is inflated and given a holder only when there is no view to recycle.
        // Otherwise the holder is read back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            // inflate view
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_alarm, parent, false);

            // initialize view components
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_alarm_icon);
            holder.time = (ImageView) convertView.findViewById(R.id.iv_item_alarm_time);
            holder.posts = (ImageView) convertView.findViewById(R.id.iv_item_alarm_posts);
            holder.action = (ImageView) convertView.findViewById(R.id.iv_item_alarm_action);
            holder.graphObjects = (ImageView) convertView.findViewById(R.id.iv_item_alarm_graph_objects);

            holder.alarm = (TextView) convertView.findViewById(R.id.tv_item_alarm);
            holder.counter = (TextView) convertView.findViewById(R.id.tv_item_alarm_counter);
            holder.account = (TextView) convertView.findViewById(R.id.tv_item_alarm_account);
            holder.timestamp = (RelativeTimeTextView) convertView.findViewById(R.id.timestamp);
            holder.view = (LinearLayout) convertView.findViewById(R.id.ll_item);

            // store the holder in the view
            convertView.setTag(holder);

        }

        // obtain the views
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // set selection colors
        updateCheckedState(holder.view, alarm.isSelected());

        // update the components with the information from the Object
        String title = alarm.getName();
        holder.alarm.setText(title);
        holder.counter.setText("" + alarm.getCounter());
        // The username is set only when the stored account string resolves to an Account, and
        // cleared otherwise, so a recycled row never keeps the previous alarm's account.
        if (alarm.getAccount() != null && Account.getFromString(alarm.getAccount()) != null) {
            holder.account.setText(Account.getFromString(alarm.getAccount()).getUsername());
        }
        else {
            holder.account.setText("");
        }

        // Pads hour and minute to two digits, so 9 and 5 give "09:05". Each side of the ternaries
        // becomes text through the string concatenation.
        String time = (alarm.getHour() < 10 ? ("0" + alarm.getHour()) : alarm.getHour()) + ":" + (alarm.getMinute() < 10 ? ("0" + alarm.getMinute()) : alarm.getMinute());
        String description = "";

        // set group description accordingly
        switch (alarm.getAction()) {

            // Post, comment and any unknown action count graph objects: groups for TYPE_GROUP and
            // pages for any other type, plural unless there is exactly one, e.g. "1 group", "3
            // pages". A null list reads "0 groups" whatever the type.
            case RequestType.TYPE_POST:
                if (alarm.getGraphObjectsAsList() == null) {
                    description = "0 groups";
                }
                else {
                    description = alarm.getGraphObjectsAsList().size() + (alarm.getGraphObjectType() == GraphObjectType.TYPE_GROUP ? " group" : " page") + (alarm.getGraphObjectsAsList().size() == 1 ? "" : "s");
                }
                break;

            case RequestType.TYPE_COMMENT:
                if (alarm.getGraphObjectsAsList() == null) {
                    description = "0 groups";
                }
                else {
                    description = alarm.getGraphObjectsAsList().size() + (alarm.getGraphObjectType() == GraphObjectType.TYPE_GROUP ? " group" : " page") + (alarm.getGraphObjectsAsList().size() == 1 ? "" : "s");
                }
                break;

            // Bump and delete count posts. A null or empty list reads "all posts", otherwise e.g.
            // "2 posts".
            case RequestType.TYPE_BUMP:
                if (alarm.getGraphObjectsAsList() == null || alarm.getGraphObjectsAsList().size() < 1) {
                    description = "all posts";
                }
                else {
                    description = alarm.getGraphObjectsAsList().size() + " post" + (alarm.getGraphObjectsAsList().size() == 1 ? "" : "s");
                }
                break;

            case RequestType.TYPE_DELETE:
                if (alarm.getGraphObjectsAsList() == null || alarm.getGraphObjectsAsList().size() < 1) {
                    description = "all posts";
                }
                else {
                    description = alarm.getGraphObjectsAsList().size() + " post" + (alarm.getGraphObjectsAsList().size() == 1 ? "" : "s");
                }
                break;

            default:
                if (alarm.getGraphObjectsAsList() == null) {
                    description = "0 groups";
                }
                else {
                    description = alarm.getGraphObjectsAsList().size() + (alarm.getGraphObjectType() == GraphObjectType.TYPE_GROUP ? " group" : " page") + (alarm.getGraphObjectsAsList().size() == 1 ? "" : "s");
                }
                break;
        }

        // The recurrence text comes before the time, giving "<recurrence> 09:05".
        Recurrence recurrence = new Recurrence(alarm.getRecurrenceOption());
        String recurrenceTime = recurrence.getDisplayString() + " " + time.toLowerCase(Locale.getDefault());

        holder.time.setImageDrawable(TextDrawable.builder().buildRect(recurrenceTime, generator.getColor("T")));
        // The schedule count badge is drawn only when there is at least one schedule, and cleared
        // otherwise. Its colour key is "T" for cancelled alarms and "R" otherwise.
        if (schedules != null && schedules.size() > 0) {
            holder.posts.setImageDrawable(TextDrawable.builder().buildRound("" + schedules.size(), generator.getColor(alarm.isCancelled() ? "T" : "R")));
        }
        else {
            holder.posts.setImageDrawable(null);
        }
        // The description is shown in upper case, e.g. "3 PAGES".
        holder.graphObjects.setImageDrawable(TextDrawable.builder().buildRect(description.toUpperCase(Locale.getDefault()), generator.getColor("T")));
        // Delete is coloured with key "U" and every other action with "T".
        holder.action.setImageDrawable(TextDrawable.builder().buildRect(alarm.getActionString(), generator.getColor(alarm.getAction() == RequestType.TYPE_DELETE ? "U" : "T")));
        // The name must not be empty, because substring(0, 1) throws on an empty string. The
        // colour is keyed by the first character, so names with the same initial share a colour.
        holder.icon.setImageDrawable(TextDrawable.builder().buildRound(title.substring(0, 1), generator.getColor(title.charAt(0))));
        holder.timestamp.setReferenceTime(alarm.getTimestamp());

        return convertView;
    }

    /**
     * Method for updating a view's state depending on whether it has been checked or not
     * @param view    {@link android.view.View} the {@link Alarm} has been assigned to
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
     * Method for getting the currently selected {@link Alarm}'s
     * @return {@link java.util.List} of all currently selected {@link Alarm}'s
     */
    public List<Alarm> getSelection() {
        // Scans in adapter order and returns a new list, which is empty when nothing is selected.
        List<Alarm> list = new ArrayList<>();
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
        ImageView time;
        ImageView posts;
        ImageView action;
        ImageView graphObjects;

        TextView alarm;
        TextView counter;
        TextView account;
        RelativeTimeTextView timestamp;
        View view;
    }
}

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
import com.welrilix.blu.helper.GraphObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * GraphObjectAdapter class.  A simple {@link android.widget.ArrayAdapter} that caches all
 * {@link Object}'s that it receives and displays the necessary information
 */
public class GraphObjectAdapter extends ArrayAdapter<GraphObject> {

    ColorGenerator generator = ColorGenerator.MATERIAL;

    /**
     * Constructor
     */
    public GraphObjectAdapter(Context context, List<GraphObject> objects) {
        super(context, R.layout.item_graph_object, objects);
    }

    /**
     * Method for getting the view of a custom {@link View} created for the child
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // get the desired item in the adapter
        GraphObject graphObject = getItem(position);

        // caching the views
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // inflate view
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_graph_object, parent, false);

            // initialize view components
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_item_graph_object_icon);
            holder.privacy = (ImageView) convertView.findViewById(R.id.iv_item_graph_object_privacy_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_graph_object_name);
            holder.description = (TextView) convertView.findViewById(R.id.tv_item_graph_object_description);
            holder.view = (LinearLayout) convertView.findViewById(R.id.ll_item);

            // store the holder in the view
            convertView.setTag(holder);
        }

        // obtain the views
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        String header = "";
        // Any exception, such as a null or empty name, leaves the header as the empty string.
        try {
            header = graphObject.getName().substring(0, 1).toUpperCase(Locale.getDefault());
        }
        catch (Exception e) { }

        // set selection colors
        updateCheckedState(holder.view, graphObject.isSelected());

        // update the components with the information from the Object
        // A null name is shown as empty text, as the header above tolerates it.
        holder.name.setText(graphObject.getName() == null ? "" : graphObject.getName().toUpperCase(Locale.getDefault()));
        // A null description is shown as empty text, so a recycled row does not keep the previous
        // object's description.
        holder.description.setText(graphObject.getDescription() == null ? "" : graphObject.getDescription());
        // The colour is keyed by the header letter, so objects with the same initial share a
        // colour.
        holder.icon.setImageDrawable(TextDrawable.builder().buildRound(header, generator.getColor(header)));

        // A missing or empty privacy value is shown as "open".
        String privacy = "open";
        if (graphObject.getPrivacy() != null && graphObject.getPrivacy().length() > 0) {
            privacy = graphObject.getPrivacy().toLowerCase(Locale.getDefault());
        }
        // The colour key is the lower-cased value, so "Closed" and "CLOSED" get the same colour
        // and both display as "CLOSED".
        holder.privacy.setImageDrawable(TextDrawable.builder().buildRect(privacy.toUpperCase(Locale.getDefault()), generator.getColor(privacy.toLowerCase(Locale.getDefault()))));

        return convertView;
    }

    /**
     * Method for updating a view's state depending on whether it has been checked or not
     * @param view    {@link android.view.View} the {@link GraphObject} has been assigned to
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
     * Method for getting the currently selected {@link GraphObject}'s
     * @return {@link java.util.List} of all currently selected {@link GraphObject}'s
     */
    public List<GraphObject> getSelection() {
        // Scans in adapter order and returns a new list, which is empty when nothing is selected.
        List<GraphObject> list = new ArrayList<>();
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
        ImageView privacy;
        TextView name;
        TextView description;
        LinearLayout view;
    }
}

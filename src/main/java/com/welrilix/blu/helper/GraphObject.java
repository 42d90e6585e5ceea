/*
 * Carries a group or page taken from an account app's JSON list. The fields are filled only by
 * Gson, since there are no setters, and getListAsString writes them back as they arrived.
 */
package com.welrilix.blu.helper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A Facebook group or page as an account app reports it. The string forms are Gson JSON and keep
 * every field, so a list goes back to its app whole.
 */
public class GraphObject {

    private String id;
    private String name;
    private String description;
    private String privacy;
    private boolean selected;

    public static List<GraphObject> getListFromString(String graphObjects) {
        // A null string yields null, as Gson does for null input.
        return new Gson().fromJson(graphObjects, new TypeToken<List<GraphObject>>() {}.getType());
    }

    public static String getListAsString(List<GraphObject> graphObjects) {
        return graphObjects == null ? null : new Gson().toJson(graphObjects);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPrivacy() {
        return privacy;
    }

    public boolean isSelected() {
        return selected;
    }
}

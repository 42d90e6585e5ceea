/*
 * Holds one alarm row as final fields plus two fields that only the screens set: the selection
 * flag and the attached schedules. getTimestamp turns the stored date parts into epoch
 * milliseconds in the device's default time zone, getActionString names the action for display,
 * and getGraphObjectsAsList parses the stored graph object string through GraphObject on every
 * call. Until setSchedules is called, schedules is null.
 */
package com.welrilix.blu.scheduler;

import com.welrilix.blu.constants.Constant.PostService.RequestType;
import com.welrilix.blu.helper.GraphObject;

import java.util.Calendar;
import java.util.List;

/**
 * An alarm as stored in alarms.db: when it goes off, how it recurs, what it does (its action, a
 * request type) and on which groups or pages. Its schedules and selection are kept for the
 * screens only.
 */
public class Alarm {

    private final int id;
    private final String name;
    private final int year;
    private final int month;
    private final int day;
    private final int hour;
    private final int minute;
    private final String recurrenceOption;
    private final String recurrenceRule;
    private final boolean cancelled;
    private final String graphObjects;
    private final int graphObjectType;
    private final int counter;
    private final String account;
    private final int action;
    /**
     * Not stored; false until setIsSelected changes it.
     */
    private boolean selected;
    /**
     * Null until setSchedules is called, so readers need to handle null.
     */
    private List<Schedule> schedules;

    public Alarm(int id, String name, int year, int month, int day, int hour, int minute, String recurrenceOption,
                 String recurrenceRule, boolean cancelled, String graphObjects, int graphObjectType, int counter,
                 String account, int action) {
        this.id = id;
        this.name = name;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.recurrenceOption = recurrenceOption;
        this.recurrenceRule = recurrenceRule;
        this.cancelled = cancelled;
        this.graphObjects = graphObjects;
        this.graphObjectType = graphObjectType;
        this.counter = counter;
        this.account = account;
        this.action = action;
    }

    /**
     * The alarm's date and time in milliseconds.
     */
    public long getTimestamp() {
        // Calendar.getInstance uses the default time zone, so the same stored fields give
        // different milliseconds on devices in different zones.
        Calendar calendar = Calendar.getInstance();
        // month is stored as Calendar.MONTH counts it, from 0 (January)
        calendar.set(year, month, day, hour, minute, 0);
        // set(year, month, day, hour, minute, 0) leaves the current time's milliseconds in place,
        // so they are cleared to make equal fields give equal results. Example: fields 2024, 5, 7,
        // 8, 9 give 08:09:00.000 on that day. Calendar is lenient by default, so day 31 of month 5
        // rolls over to day 1 of month 6.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * The word of the action: POST, COMMENT, BUMP or DELETE; any other action reads POST.
     */
    public String getActionString() {
        // 0 is not listed, so both POST and an unknown value reach default.
        switch (action) {
            case RequestType.TYPE_COMMENT:
                return "COMMENT";
            case RequestType.TYPE_BUMP:
                return "BUMP";
            case RequestType.TYPE_DELETE:
                return "DELETE";
            default:
                return "POST";
        }
    }

    public List<GraphObject> getGraphObjectsAsList() {
        // A new list is parsed on each call; graphObjects is final, so changing the returned list
        // never changes the alarm.
        return GraphObject.getListFromString(graphObjects);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getRecurrenceOption() {
        return recurrenceOption;
    }

    public String getRecurrenceRule() {
        return recurrenceRule;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The groups or pages (or posts) as a GraphObject list string.
     */
    public String getGraphObjects() {
        return graphObjects;
    }

    /**
     * A Constant.PostService.GraphObjectType.
     */
    public int getGraphObjectType() {
        return graphObjectType;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * The account as an Account string.
     */
    public String getAccount() {
        return account;
    }

    /**
     * A Constant.PostService.RequestType, 0 to 3.
     */
    public int getAction() {
        return action;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        // Apart from setSchedules, this is the only setter, so everything that comes from the
        // database stays as loaded.
        this.selected = selected;
    }

    public List<Schedule> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }
}

/*
 * Holds one schedule row's ids as final fields and an Alarm reference that stays null until
 * setAlarm is called. getAlarms maps schedules to their alarms one for one, so a schedule whose
 * alarm was never set adds a null entry.
 */
package com.welrilix.blu.scheduler;

import java.util.ArrayList;
import java.util.List;

/**
 * Links a post to an alarm (schedules.db). The alarm itself is loaded separately and set here.
 */
public class Schedule {

    private final int id;
    private final int alarmId;
    private final int postId;
    private final int type;
    private Alarm alarm;

    public Schedule(int id, int alarmId, int postId, int type) {
        this.id = id;
        this.alarmId = alarmId;
        this.postId = postId;
        this.type = type;
    }

    /**
     * The schedules' alarms, in the schedules' order.
     */
    public static List<Alarm> getAlarms(List<Schedule> schedules) {
        // An empty list gives an empty list; a null list throws NullPointerException in the loop.
        List<Alarm> alarms = new ArrayList<>();
        for (Schedule schedule : schedules) {
            alarms.add(schedule.getAlarm());
        }
        return alarms;
    }

    public int getId() {
        return id;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public int getPostId() {
        return postId;
    }

    public int getType() {
        return type;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }
}

/*
 * Wraps each single database call in its own connection. Every static method builds a fresh
 * AlarmsDb, SchedulesDb or PostsDb helper on the given Context, opens it, runs one operation,
 * closes it and returns the result. Callers therefore need no open or close calls of their own,
 * and no connection is held between calls. The nested classes split the calls by table: alarms,
 * schedules keyed by post and alarm ids, and posts.
 */
package com.welrilix.blu.database;

import android.content.Context;

import com.welrilix.blu.helper.Post;
import com.welrilix.blu.scheduler.Alarm;
import com.welrilix.blu.scheduler.Schedule;

import java.util.List;

public class Accessor {
	
	public static class Alarms {
		
		/**
		 * Returns an empty list rather than null when the table has no rows, in the reverse of the
		 * order the query cursor yields them.
		 */
		public static List<Alarm> fetchAll(Context context) {		
			AlarmsDb alarmsDb = new AlarmsDb(context);
			alarmsDb.open();
			List<Alarm> list = alarmsDb.fetchAll();
			alarmsDb.close();
			return list;
		}
		
		/**
		 * Returns null when no row has this _ID.
		 */
		public static Alarm fetchByAlarmId(Context context, int alarmId) {		
			AlarmsDb alarmsDb = new AlarmsDb(context);
			alarmsDb.open();
			Alarm alarm = alarmsDb.fetchById(alarmId);
			alarmsDb.close();
			return alarm;
		}
		
		/**
		 * The row id that AlarmsDb.add returns is dropped here; fetchLast can read back the row
		 * with the highest _ID.
		 */
		public static void add(Context context, Alarm alarm) {		
			AlarmsDb alarmsDb = new AlarmsDb(context);
			alarmsDb.open();
			alarmsDb.add(alarm);
			alarmsDb.close();
		}
		
		public static void update(Context context, Alarm alarm) {		
			AlarmsDb alarmsDb = new AlarmsDb(context);
			alarmsDb.open();
			alarmsDb.update(alarm);
			alarmsDb.close();
		}
		
		/**
		 * Deletes every alarm row but keeps the table.
		 */
		public static void reset(Context context) {		
			AlarmsDb alarmsDb = new AlarmsDb(context);
			alarmsDb.open();
			alarmsDb.reset();
			alarmsDb.close();
		}
		
		public static void delete(Context context, Alarm alarm) {		
			AlarmsDb alarmsDb = new AlarmsDb(context);
			alarmsDb.open();
			alarmsDb.delete(alarm);
			alarmsDb.close();
		}
		
		/**
		 * Returns null on an empty table.
		 */
		public static Alarm fetchLast(Context context) {		
			AlarmsDb alarmsDb = new AlarmsDb(context);
			alarmsDb.open();
			Alarm alarm = alarmsDb.fetchLast();
			alarmsDb.close();
			return alarm;
		}

		/**
		 * An empty selection deletes nothing, because AlarmsDb.deleteByAlarms returns false before
		 * touching the database; that result is not passed on.
		 */
		public static void deleteByAlarms(Context context, List<Alarm> selection) {	
			AlarmsDb alarmsDb = new AlarmsDb(context);
			alarmsDb.open();
			alarmsDb.deleteByAlarms(selection);
			alarmsDb.close();
		}
	}
	
	/**
	 * Schedule rows are looked up and removed by their post id or alarm id. Deleting a post or
	 * alarm can therefore also clear the schedules that point to it, through deleteByPostId,
	 * deleteByAlarmId or the list forms.
	 */
	public static class Schedules {
		
		public static List<Schedule> fetchByPostId(Context context, int postId) {		
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			List<Schedule> list = schedulesDb.fetchByPostId(postId);
			schedulesDb.close();
			return list;
		}
		
		public static List<Schedule> fetchByAlarmId(Context context, int alarmId) {		
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			List<Schedule> list = schedulesDb.fetchByAlarmId(alarmId);
			schedulesDb.close();
			return list;
		}
		
		public static void add(Context context, Schedule schedule) {		
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.add(schedule);
			schedulesDb.close();
		}
		
		public static void update(Context context, Schedule schedule) {		
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.update(schedule);
			schedulesDb.close();
		}
		
		public static void reset(Context context) {		
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.reset();
			schedulesDb.close();
		}
		
		public static void delete(Context context, Schedule schedule) {		
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.delete(schedule);
			schedulesDb.close();
		}
		
		public static void deleteByAlarmId(Context context, int id) {		
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.deleteByAlarmId(id);
			schedulesDb.close();
		}
		
		public static void deleteByPostId(Context context, int id) {		
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.deleteByPostId(id);
			schedulesDb.close();
		}
		
		public static void deleteByPosts(Context context, List<Post> selection) {	
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.deleteByPosts(selection);
			schedulesDb.close();
		}
		
		/**
		 * Takes the same alarm list as Alarms.deleteByAlarms, letting a caller clear the schedules
		 * of several alarms in one call.
		 */
		public static void deleteByAlarms(Context context, List<Alarm> selection) {	
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.deleteByAlarms(selection);
			schedulesDb.close();
		}
		
		public static void deleteBySchedules(Context context, List<Schedule> selection) {	
			SchedulesDb schedulesDb = new SchedulesDb(context);
			schedulesDb.open();
			schedulesDb.deleteBySchedules(selection);
			schedulesDb.close();
		}
	}
	
	public static class Posts {
		
		/**
		 * Returns the row id produced by PostsDb.add unchanged.
		 */
		public static long add(Context context, Post post) {		
			PostsDb postsDb = new PostsDb(context);
			postsDb.open();
			long rowId = postsDb.add(post);
			postsDb.close();
			return rowId;
		}
		
		public static List<Post> fetchAll(Context context) {		
			PostsDb postDb = new PostsDb(context);
			postDb.open();
			List<Post> list = postDb.fetchAll();
			postDb.close();
			return list;
		}
		
		public static Post fetchById(Context context, int id) {		
			PostsDb postDb = new PostsDb(context);
			postDb.open();
			Post post = postDb.fetchById(id);
			postDb.close();
			return post;
		}
		
		/**
		 * Hands the whole schedule list to PostsDb.fetchBySchedules under a single open
		 * connection.
		 */
		public static List<Post> fetchBySchedules(Context context, List<Schedule> selection) {		
			PostsDb postsDb = new PostsDb(context);
			postsDb.open();
			List<Post> list = postsDb.fetchBySchedules(selection);
			postsDb.close();
			return list;
		}
		
		public static void delete(Context context, Post post) {		
			PostsDb postDb = new PostsDb(context);
			postDb.open();
			postDb.delete(post);
			postDb.close();
		}
		
		public static void update(Context context, Post post) {		
			PostsDb postDb = new PostsDb(context);
			postDb.open();
			postDb.update(post);
			postDb.close();
		}
		
		public static void deleteByPosts(Context context, List<Post> selection) {	
			PostsDb postsDb = new PostsDb(context);
			postsDb.open();
			postsDb.deleteByPosts(selection);
			postsDb.close();
		}
	}
}

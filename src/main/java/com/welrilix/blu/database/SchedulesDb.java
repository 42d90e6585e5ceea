/*
 * Stores schedules in one SQLite table in schedules.db, where each row links an alarm id to a post
 * id with an integer type. The open and close lifecycle matches PostsDb: open must run before any
 * other call, and a version change drops the table. Fetches return Schedule objects in reverse
 * query order, and deletes can target one schedule, one alarm or post id, or lists of posts,
 * alarms or schedules through an inline IN clause. Post and Alarm lists are matched on their own
 * ids against the post_id and alarm_id columns.
 */
package com.welrilix.blu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.welrilix.blu.helper.Post;
import com.welrilix.blu.scheduler.Alarm;
import com.welrilix.blu.scheduler.Schedule;

import java.util.ArrayList;
import java.util.List;

public class SchedulesDb {
	
	private Context context;
	private DbHelper dbHelper;
	private SQLiteDatabase database;
	
	public class DbHelper extends SQLiteOpenHelper {
		
		/**
		 * Raising this drops every stored schedule on the next open, because onUpgrade recreates
		 * the table empty.
		 */
		public static final int DATABASE_VERSION = 4;
		public static final String DATABASE_NAME = "schedules.db";

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SQL_DELETE);
			onCreate(db);
		}
		
	}
	
	/**
	 * Table and column names; _ID comes from BaseColumns and is the schedule's own id.
	 */
	private static abstract class Contractor implements BaseColumns {
		static final String TABLE_NAME = "schedules";
		static final String ALARM_ID = "alarm_id";
		static final String POST_ID = "post_id";
		static final String TYPE = "type";
	}
	
	private static final String SQL_CREATE = 
			"CREATE TABLE "+Contractor.TABLE_NAME+" ("+
				Contractor._ID+" INTEGER PRIMARY KEY,"+
				Contractor.ALARM_ID+" INTEGER,"+
				Contractor.POST_ID+" INTEGER,"+
				Contractor.TYPE+" INTEGER "+
			")";
	
	private static final String SQL_DELETE = 
			"DROP TABLE IF EXISTS "+Contractor.TABLE_NAME;
	
	public SchedulesDb(Context _context){
		context = _context;
	}
	
	public SchedulesDb open() throws SQLException {
		// A new helper on each open replaces the old one, so close closes only the latest.
		dbHelper = new DbHelper(context);
		// Two threads opening a new file at once would both run onCreate, so one opens at a time.
		synchronized (SchedulesDb.class) {
			database = dbHelper.getWritableDatabase();
		}
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Unlike PostsDb.drop, this deletes all rows but keeps the table.
	 */
	public void reset(){
		database.delete(Contractor.TABLE_NAME, null, null);
	}
	
	public List<Schedule> fetchByAlarmId(int alarmId){
		List<Schedule> schedules = new ArrayList<Schedule>();
		Cursor cursor = database.query(
				true,
				Contractor.TABLE_NAME,
				new String[]{
						Contractor._ID,
						Contractor.ALARM_ID,
						Contractor.POST_ID,
						Contractor.TYPE,
				},
				Contractor.ALARM_ID+"="+alarmId,
				null,
				null,
				null,
				null,
				null);
		if (cursor != null && cursor.getCount() > 0){
			// Walks from the last row back to the first, so schedules come out in reverse query
			// order.
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()){
				// The constructor takes id, alarm id, post id and type in that order, matching the
				// columns read here.
				Schedule schedule = new Schedule(
						cursor.getInt(cursor.getColumnIndex(Contractor._ID)),
						cursor.getInt(cursor.getColumnIndex(Contractor.ALARM_ID)), 
						cursor.getInt(cursor.getColumnIndex(Contractor.POST_ID)),
						cursor.getInt(cursor.getColumnIndex(Contractor.TYPE)));
				schedules.add(schedule);
				cursor.moveToPrevious();
			}
		}
		if (cursor != null){
			cursor.close();
		}
		return schedules;
	}
	
	public List<Schedule> fetchByPostId(int postId){
		List<Schedule> schedules = new ArrayList<Schedule>();
		Cursor cursor = database.query(
				true,
				Contractor.TABLE_NAME,
				new String[]{
						Contractor._ID,
						Contractor.ALARM_ID,
						Contractor.POST_ID,
						Contractor.TYPE,
				},
				Contractor.POST_ID+"="+postId,
				null,
				null,
				null,
				null,
				null);
		if (cursor != null && cursor.getCount() > 0){
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()){
				Schedule schedule = new Schedule(
						cursor.getInt(cursor.getColumnIndex(Contractor._ID)),
						cursor.getInt(cursor.getColumnIndex(Contractor.ALARM_ID)), 
						cursor.getInt(cursor.getColumnIndex(Contractor.POST_ID)),
						cursor.getInt(cursor.getColumnIndex(Contractor.TYPE)));
				schedules.add(schedule);
				cursor.moveToPrevious();
			}
		}
		if (cursor != null){
			cursor.close();
		}
		return schedules;
	}
	
	/**
	 * Returns the new row id, or -1 if insert fails; the schedule's own id is not written.
	 */
	public long add(Schedule schedule){
		ContentValues values = new ContentValues();
		values.put(Contractor.ALARM_ID, schedule.getAlarmId());
		values.put(Contractor.POST_ID, schedule.getPostId());
		values.put(Contractor.TYPE, schedule.getType());
		return database.insert(Contractor.TABLE_NAME, null, values);
	}
	
	/**
	 * Returns how many rows had this schedule's id, 0 when none; alarm id, post id and type are
	 * all overwritten.
	 */
	public int update(Schedule schedule){
		ContentValues values = new ContentValues();
		values.put(Contractor.ALARM_ID, schedule.getAlarmId());
		values.put(Contractor.POST_ID, schedule.getPostId());
		values.put(Contractor.TYPE, schedule.getType());
		return database.update(Contractor.TABLE_NAME, values, 
				Contractor._ID+"="+schedule.getId(), null);
	}
	
	public int delete(Schedule schedule){
		return database.delete(Contractor.TABLE_NAME, 
				Contractor._ID+"="+schedule.getId(), null);
	}
	
	/**
	 * Returns the number of schedules removed for this alarm, 0 when it had none.
	 */
	public int deleteByAlarmId(int alarmId){
		return database.delete(Contractor.TABLE_NAME, 
				Contractor.ALARM_ID+"="+alarmId, null);
	}
	
	public int deleteByPostId(int postId){
		return database.delete(Contractor.TABLE_NAME, 
				Contractor.POST_ID+"="+postId, null);
	}
	
	/**
	 * Matches each post's id against post_id, so one post with three schedules removes three rows.
	 * Returns true if any row went.
	 */
	public boolean deleteByPosts(List<Post> posts){
		// an empty IN list would not be valid SQL
		if (posts.isEmpty()){
			return false;
		}
		String condition = "( ";
		for (int i = 0; i < posts.size(); i++){
			condition += posts.get(i).getId();
			if (i != posts.size() - 1){
				condition += ", ";
			} else {
				condition += " )";
			}
		}
		return database.delete(Contractor.TABLE_NAME, 
				Contractor.POST_ID+" IN "+condition, null) > 0;
	}
	
	/**
	 * Alarm ids 2 and 5 give "alarm_id IN ( 2, 5 )".
	 */
	public boolean deleteByAlarms(List<Alarm> alarms){
		// an empty IN list would not be valid SQL
		if (alarms.isEmpty()){
			return false;
		}
		String condition = "( ";
		for (int i = 0; i < alarms.size(); i++){
			condition += alarms.get(i).getId();
			if (i != alarms.size() - 1){
				condition += ", ";
			} else {
				condition += " )";
			}
		}
		return database.delete(Contractor.TABLE_NAME, 
				Contractor.ALARM_ID+" IN "+condition, null) > 0;
	}
	
	/**
	 * Unlike the two methods above, this matches the schedules' own ids against _id, not a linked
	 * column.
	 */
	public boolean deleteBySchedules(List<Schedule> schedules){
		// an empty IN list would not be valid SQL
		if (schedules.isEmpty()){
			return false;
		}
		String condition = "( ";
		for (int i = 0; i < schedules.size(); i++){
			condition += schedules.get(i).getId();
			if (i != schedules.size() - 1){
				condition += ", ";
			} else {
				condition += " )";
			}
		}
		return database.delete(Contractor.TABLE_NAME, 
				Contractor._ID+" IN "+condition, null) > 0;
	}

}

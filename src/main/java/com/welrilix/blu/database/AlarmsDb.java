/*
 * Stores scheduled alarms in a single SQLite table in their own database file, alarms.db. A
 * DbHelper creates the table and, on a version change, drops and recreates it. Callers must call
 * open before any query or write, since open sets the database field the other methods use, and
 * call close afterwards; Accessor.Alarms does this around each call. Each Alarm maps to one row
 * whose _ID is the SQLite rowid; the cancelled flag is stored as 1 or 0, and the other fields are
 * stored as given.
 */
package com.welrilix.blu.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.welrilix.blu.scheduler.Alarm;

import java.util.ArrayList;
import java.util.List;

public class AlarmsDb {
	
	/**
	 * Column names; implementing BaseColumns supplies _ID, which the create statement makes the
	 * INTEGER PRIMARY KEY.
	 */
	private static abstract class Contractor implements BaseColumns {
		static final String TABLE_NAME 						= "alarms";
		static final String YEAR 							= "year";
		static final String MONTH 							= "month";
		static final String DAY								= "day";
		static final String HOUR 							= "hour";
		static final String MINUTE 							= "minute";
		static final String NAME 							= "name";
		static final String RECURRENCE_OPTION 				= "recurrence_option";
		static final String RECURRENCE_RULE 				= "recurrence_rule";
		static final String CANCELLED 						= "cancelled";
		static final String GRAPH_OBJECTS 					= "graph_objects";
		static final String GRAPH_OBJECTS_TYPE 				= "graph_objects_type";
		static final String COUNTER 						= "counter";
		static final String ACCOUNT	 						= "account";
		static final String ACTION 							= "action";
	}
	
	/**
	 * The column order here need not match the query projections, since rows are read by column
	 * name through getColumnIndex.
	 */
	private static final String SQL_CREATE = 
			"CREATE TABLE " + Contractor.TABLE_NAME + " (" +
			Contractor._ID + " INTEGER PRIMARY KEY," +
			Contractor.NAME + " TEXT," +
			Contractor.YEAR + " INTEGER," +
			Contractor.MONTH + " INTEGER," +
			Contractor.DAY + " INTEGER," +
			Contractor.HOUR + " INTEGER," +
			Contractor.MINUTE + " INTEGER," +
			Contractor.RECURRENCE_OPTION + " TEXT," +
			Contractor.RECURRENCE_RULE + " TEXT," +
			Contractor.CANCELLED + " INTEGER," + 
			Contractor.GRAPH_OBJECTS + " TEXT," +
			Contractor.GRAPH_OBJECTS_TYPE + " INTEGER," +
			Contractor.COUNTER + " INTEGER," +
			Contractor.ACCOUNT + " TEXT," +
			Contractor.ACTION + " INTEGER" +
			" )";
	
	/**
	 * Used only by onUpgrade.
	 */
	private static final String SQL_DELETE = 
			"DROP TABLE IF EXISTS " + Contractor.TABLE_NAME;
	
	public class DbHelper extends SQLiteOpenHelper {
		
		public static final String DATABASE_NAME = Contractor.TABLE_NAME + ".db";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs at the
		 * next getWritableDatabase.
		 */
		public static final int DATABASE_VERSION = 6;

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {		
			db.execSQL(SQL_CREATE);			
		}

		// Upgrades drop all stored alarms and recreate the table
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SQL_DELETE);
			onCreate(db);
		}
		
	}
	
	/**
	 * Set by open and null until then, so any query made before open fails.
	 */
	private DbHelper dbHelper;
	private Context context;
	private SQLiteDatabase database;
	
	public AlarmsDb(Context context){
		this.context = context;
	}
	
	/**
	 * Builds a new helper on every call and returns this, so calls can be chained as new
	 * AlarmsDb(context).open().
	 */
	public AlarmsDb open() throws SQLException {
		dbHelper = new DbHelper(context);
		// Two threads opening a new file at once would both run onCreate, so one opens at a time.
		synchronized (AlarmsDb.class) {
			database = dbHelper.getWritableDatabase();
		}
		return this;
	}
	
	/**
	 * Closing the helper also closes the database it opened; the object can be opened again with
	 * open.
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Removes all rows through a null where clause; the table and its schema stay, unlike the drop
	 * in onUpgrade.
	 */
	public void reset() {
		database.delete(Contractor.TABLE_NAME, null, null);
	}
	
	/**
	 * Builds one Alarm per row, turning the cancelled column back into a boolean by comparing it
	 * with 1.
	 */
	public List<Alarm> fetchAll() {
		List<Alarm> list = new ArrayList<>();
		
		// The first argument asks for distinct rows; with _ID in the projection, every row is
		// already distinct.
		Cursor cursor = database.query(true,
				Contractor.TABLE_NAME, 
				new String[] {
						Contractor._ID,
						Contractor.NAME,
						Contractor.YEAR,
						Contractor.MONTH,
						Contractor.DAY,
						Contractor.HOUR,
						Contractor.MINUTE,
						Contractor.RECURRENCE_OPTION,
						Contractor.RECURRENCE_RULE,
						Contractor.CANCELLED,
						Contractor.GRAPH_OBJECTS,
						Contractor.GRAPH_OBJECTS_TYPE,
						Contractor.COUNTER,
						Contractor.ACCOUNT,
						Contractor.ACTION
				}, 
				null, 
				null, 
				null, 
				null, 
				null,
				null);
		
		// Rows are read from last to first
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()){
				// Each getter looks up its column by name; the Alarm constructor receives the
				// values in this fixed order, which must match its parameter order.
				list.add(new Alarm(cursor.getInt(cursor.getColumnIndex(Contractor._ID)),
						cursor.getString(cursor.getColumnIndex(Contractor.NAME)),
						cursor.getInt(cursor.getColumnIndex(Contractor.YEAR)),
						cursor.getInt(cursor.getColumnIndex(Contractor.MONTH)),
						cursor.getInt(cursor.getColumnIndex(Contractor.DAY)),
						cursor.getInt(cursor.getColumnIndex(Contractor.HOUR)),
						cursor.getInt(cursor.getColumnIndex(Contractor.MINUTE)),
						cursor.getString(cursor.getColumnIndex(Contractor.RECURRENCE_OPTION)),
						cursor.getString(cursor.getColumnIndex(Contractor.RECURRENCE_RULE)),
						cursor.getInt(cursor.getColumnIndex(Contractor.CANCELLED)) == 1,
						cursor.getString(cursor.getColumnIndex(Contractor.GRAPH_OBJECTS)),
						cursor.getInt(cursor.getColumnIndex(Contractor.GRAPH_OBJECTS_TYPE)),
						cursor.getInt(cursor.getColumnIndex(Contractor.COUNTER)),
						cursor.getString(cursor.getColumnIndex(Contractor.ACCOUNT)),
						cursor.getInt(cursor.getColumnIndex(Contractor.ACTION))
						));
				cursor.moveToPrevious();
			}
		}
		// A null cursor or zero rows leaves the list empty, not null.
		if (cursor != null) {
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns the row whose _ID equals id, or null when none matches. Since _ID is the primary
	 * key, the cursor holds at most one row, so the loop runs once or not at all.
	 */
	public Alarm fetchById(int id) {
		Alarm alarm = null;
		
		Cursor cursor = database.query(true,
				Contractor.TABLE_NAME, 
				new String[] {
						Contractor._ID,
						Contractor.NAME,
						Contractor.YEAR,
						Contractor.MONTH,
						Contractor.DAY,
						Contractor.HOUR,
						Contractor.MINUTE,
						Contractor.RECURRENCE_OPTION,
						Contractor.RECURRENCE_RULE,
						Contractor.CANCELLED,
						Contractor.GRAPH_OBJECTS,
						Contractor.GRAPH_OBJECTS_TYPE,
						Contractor.COUNTER,
						Contractor.ACCOUNT,
						Contractor.ACTION
				}, 
				Contractor._ID + "=" + id, 
				null, 
				null, 
				null, 
				null,
				null);
		
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()){
				alarm = new Alarm(cursor.getInt(cursor.getColumnIndex(Contractor._ID)),
						cursor.getString(cursor.getColumnIndex(Contractor.NAME)),
						cursor.getInt(cursor.getColumnIndex(Contractor.YEAR)),
						cursor.getInt(cursor.getColumnIndex(Contractor.MONTH)),
						cursor.getInt(cursor.getColumnIndex(Contractor.DAY)),
						cursor.getInt(cursor.getColumnIndex(Contractor.HOUR)),
						cursor.getInt(cursor.getColumnIndex(Contractor.MINUTE)),
						cursor.getString(cursor.getColumnIndex(Contractor.RECURRENCE_OPTION)),
						cursor.getString(cursor.getColumnIndex(Contractor.RECURRENCE_RULE)),
						cursor.getInt(cursor.getColumnIndex(Contractor.CANCELLED)) == 1,
						cursor.getString(cursor.getColumnIndex(Contractor.GRAPH_OBJECTS)),
						cursor.getInt(cursor.getColumnIndex(Contractor.GRAPH_OBJECTS_TYPE)),
						cursor.getInt(cursor.getColumnIndex(Contractor.COUNTER)),
						cursor.getString(cursor.getColumnIndex(Contractor.ACCOUNT)),
						cursor.getInt(cursor.getColumnIndex(Contractor.ACTION))
						);
				cursor.moveToPrevious();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return alarm;
	}
	
	/**
	 * Sorts by _ID descending with a limit of 1, so the cursor holds only the alarm with the
	 * highest id, or nothing on an empty table. Example: ids 3, 8 and 5 give the alarm with id 8.
	 */
	public Alarm fetchLast() {
		Alarm alarm = null;
		Cursor cursor = database.query(true,
				Contractor.TABLE_NAME, 
				new String[] {
						Contractor._ID,
						Contractor.NAME,
						Contractor.YEAR,
						Contractor.MONTH,
						Contractor.DAY,
						Contractor.HOUR,
						Contractor.MINUTE,
						Contractor.RECURRENCE_OPTION,
						Contractor.RECURRENCE_RULE,
						Contractor.CANCELLED,
						Contractor.GRAPH_OBJECTS,
						Contractor.GRAPH_OBJECTS_TYPE,
						Contractor.COUNTER,
						Contractor.ACCOUNT,
						Contractor.ACTION
				}, 
				null, 
				null, 
				null, 
				null, 
				Contractor._ID + " DESC",
				"1");
		
		// With a single row, moveToLast lands on it and moveToPrevious ends the loop after one
		// pass.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()){
				alarm = new Alarm(cursor.getInt(cursor.getColumnIndex(Contractor._ID)),
						cursor.getString(cursor.getColumnIndex(Contractor.NAME)),
						cursor.getInt(cursor.getColumnIndex(Contractor.YEAR)),
						cursor.getInt(cursor.getColumnIndex(Contractor.MONTH)),
						cursor.getInt(cursor.getColumnIndex(Contractor.DAY)),
						cursor.getInt(cursor.getColumnIndex(Contractor.HOUR)),
						cursor.getInt(cursor.getColumnIndex(Contractor.MINUTE)),
						cursor.getString(cursor.getColumnIndex(Contractor.RECURRENCE_OPTION)),
						cursor.getString(cursor.getColumnIndex(Contractor.RECURRENCE_RULE)),
						cursor.getInt(cursor.getColumnIndex(Contractor.CANCELLED)) == 1,
						cursor.getString(cursor.getColumnIndex(Contractor.GRAPH_OBJECTS)),
						cursor.getInt(cursor.getColumnIndex(Contractor.GRAPH_OBJECTS_TYPE)),
						cursor.getInt(cursor.getColumnIndex(Contractor.COUNTER)),
						cursor.getString(cursor.getColumnIndex(Contractor.ACCOUNT)),
						cursor.getInt(cursor.getColumnIndex(Contractor.ACTION))
						);
				cursor.moveToPrevious();
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return alarm;
	}
	
	/**
	 * Returns the new row id from insert, which is -1 when the insert fails. The alarm's own id is
	 * not written, so SQLite assigns the next rowid.
	 */
	public long add(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Contractor.NAME, alarm.getName());
		values.put(Contractor.YEAR, alarm.getYear());
		values.put(Contractor.MONTH, alarm.getMonth());
		values.put(Contractor.DAY, alarm.getDay());
		values.put(Contractor.HOUR, alarm.getHour());
		values.put(Contractor.MINUTE, alarm.getMinute());
		values.put(Contractor.RECURRENCE_OPTION, alarm.getRecurrenceOption());
		values.put(Contractor.RECURRENCE_RULE, alarm.getRecurrenceRule());
		// Booleans are stored as 1 or 0, matching the == 1 test applied when rows are read back.
		values.put(Contractor.CANCELLED, alarm.isCancelled() ? 1 : 0);
		values.put(Contractor.GRAPH_OBJECTS, alarm.getGraphObjects());
		values.put(Contractor.GRAPH_OBJECTS_TYPE, alarm.getGraphObjectType());
		values.put(Contractor.COUNTER, alarm.getCounter());
		values.put(Contractor.ACCOUNT, alarm.getAccount());
		values.put(Contractor.ACTION, alarm.getAction());
		
		return database.insert(Contractor.TABLE_NAME, null, values);
	}
	
	/**
	 * Writes every column except _ID to the row matching alarm.getId() and returns the number of
	 * rows changed, which is 0 when no row has that id.
	 */
	public int update(Alarm alarm) {
		ContentValues values = new ContentValues();
		values.put(Contractor.NAME, alarm.getName());
		values.put(Contractor.YEAR, alarm.getYear());
		values.put(Contractor.MONTH, alarm.getMonth());
		values.put(Contractor.DAY, alarm.getDay());
		values.put(Contractor.HOUR, alarm.getHour());
		values.put(Contractor.MINUTE, alarm.getMinute());
		values.put(Contractor.RECURRENCE_OPTION, alarm.getRecurrenceOption());
		values.put(Contractor.RECURRENCE_RULE, alarm.getRecurrenceRule());
		values.put(Contractor.CANCELLED, alarm.isCancelled() ? 1 : 0);
		values.put(Contractor.GRAPH_OBJECTS, alarm.getGraphObjects());
		values.put(Contractor.GRAPH_OBJECTS_TYPE, alarm.getGraphObjectType());
		values.put(Contractor.COUNTER, alarm.getCounter());
		values.put(Contractor.ACCOUNT, alarm.getAccount());
		values.put(Contractor.ACTION, alarm.getAction());
		
		return database.update(Contractor.TABLE_NAME, values, Contractor._ID + "=" + alarm.getId(), null);
	}
	
	/**
	 * Returns the number of rows removed, 0 or 1 since _ID is unique.
	 */
	public int delete(Alarm alarm) {
		return database.delete(
				Contractor.TABLE_NAME, 
				Contractor._ID + "=" + alarm.getId(), 
				null);
	}
	
	/**
	 * True when at least one row was deleted, false for an empty list. Example: ids 4 and 7 build
	 * "_id IN ( 4, 7 )".
	 */
	public boolean deleteByAlarms(List<Alarm> alarms) {
		// an empty IN list would not be valid SQL
		if (alarms.isEmpty()) {
			return false;
		}
		// Builds an id list of the form "( 1, 2, 3 )"
		String ids = "( ";
		// The last id closes the list instead of adding a comma. Example: a single id 4 gives "( 4
		// )".
		for(int i = 0; i < alarms.size(); i++) {
			ids += alarms.get(i).getId();
			if(i != alarms.size() - 1)
				ids += ", ";
			else
				ids += " )";
		}
		
		// delete returns the number of removed rows; ids absent from the table are skipped, so the
		// result is false only if none matched.
		return database.delete(Contractor.TABLE_NAME, Contractor._ID + " IN " + ids, null) > 0;
	}
}

/*
 * Stores posts in one SQLite table in posts.db and turns its rows into Post objects and back. A
 * caller builds it with a Context, calls open to get the writable database kept in the database
 * field, runs fetch, add, update and delete calls against that field, then calls close. Each fetch
 * reads all thirteen columns, walks the cursor from its last row back to its first, and turns the
 * integer flag columns into booleans by testing for 1. Bulk reads and deletes build an inline IN
 * list of ids. fetchBySchedules links this table to schedules through each schedule's post id.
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
import com.welrilix.blu.scheduler.Schedule;

import java.util.ArrayList;
import java.util.List;

public class PostsDb {
	
	/**
	 * Kept only so open can build the helper; open must run before any method that touches
	 * database.
	 */
	private Context context;
	private PostsDb.DbHelper dbHelper;
	private SQLiteDatabase database;
	
	/**
	 * Inner helper that creates the posts table from SQL_CREATE when the database file is new.
	 */
	public class DbHelper extends SQLiteOpenHelper {
		
		/**
		 * Raising this number makes the helper run onUpgrade on the next open, and onUpgrade wipes
		 * every stored post.
		 */
		public static final int DATABASE_VERSION = 12;
		public static final String DATABASE_NAME = "posts.db";

		public DbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops and recreates the table whatever the old and new versions are, so no rows
			// survive an upgrade.
			db.execSQL(SQL_DELETE);
			onCreate(db);
		}
		
	}
	
	/**
	 * Holds the table and column names that every query, insert and update here uses; _ID comes
	 * from BaseColumns.
	 */
	private static abstract class Contractor implements BaseColumns {
		static final String TABLE_NAME = "posts";
		static final String TITLE = "title";
		static final String MESSAGE = "message";
		static final String LINK = "link";
		static final String PICTURE = "picture";
		static final String NAME = "name";
		static final String DESCRIPTION = "description";
		static final String CAPTION = "caption";
		static final String POST_TYPE = "post_type";
		/**
		 * The type column holds the post's comment flag, not its post type: 1 means comment,
		 * anything else means not.
		 */
		static final String TYPE = "type";
		static final String SPIN = "spin";
		static final String CREATOR = "creator";
		static final String DRAFT = "draft";
	}
	
	/**
	 * Builds the schema from the Contractor names. _id is an INTEGER PRIMARY KEY, so inserts that
	 * give no _id get a new row id, which add returns.
	 */
	private static final String SQL_CREATE = 
			"CREATE TABLE "+Contractor.TABLE_NAME+" ("+
				Contractor._ID+" INTEGER PRIMARY KEY,"+
				Contractor.TITLE+" TEXT,"+
				Contractor.MESSAGE+" TEXT,"+
				Contractor.LINK+" TEXT,"+
				Contractor.PICTURE+" TEXT,"+
				Contractor.NAME+" TEXT,"+
				Contractor.DESCRIPTION+" TEXT,"+
				Contractor.CAPTION+" TEXT,"+
				Contractor.POST_TYPE+" INTEGER,"+
				Contractor.TYPE+" INTEGER,"+
				Contractor.SPIN+" INTEGER,"+
				Contractor.CREATOR+" TEXT,"+
				Contractor.DRAFT+" INTEGER "+
			")";
	
	private static final String SQL_DELETE = 
			"DROP TABLE IF EXISTS "+Contractor.TABLE_NAME;
	
	public PostsDb(Context _context){
		context = _context;
	}
	
	public PostsDb open() throws SQLException {
		// Each call builds a new helper and overwrites the earlier one, so close only closes the
		// helper from the latest open.
		dbHelper = new DbHelper(context);
		// Two threads opening a new file at once would both run onCreate, so one opens at a time.
		synchronized (PostsDb.class) {
			database = dbHelper.getWritableDatabase();
		}
		return this;
	}
	
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Removes the table itself, not just its rows, and nothing here recreates it.
	 */
	public void drop(){
		database.execSQL(SQL_DELETE);
	}
	
	public List<Post> fetchAll(){
		List<Post> posts = new ArrayList<Post>();
		// distinct is true and no ORDER BY is given, so row order is whatever SQLite returns; the
		// loop below then reverses it.
		Cursor cursor = database.query(
				true,
				Contractor.TABLE_NAME,
				new String[]{
						Contractor._ID,
						Contractor.TITLE,
						Contractor.MESSAGE,
						Contractor.LINK,
						Contractor.PICTURE,
						Contractor.NAME,
						Contractor.DESCRIPTION,
						Contractor.CAPTION,
						Contractor.POST_TYPE,
						Contractor.TYPE,
						Contractor.SPIN,
						Contractor.CREATOR,
						Contractor.DRAFT,
				},
				null,
				null,
				null,
				null,
				null,
				null);
		if (cursor != null && cursor.getCount() > 0){
			// Starts at the last row and steps back until the cursor sits before the first, so the
			// list comes out in reverse query order.
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()){
				Post post = new Post();
				post.setId(cursor.getInt(cursor.getColumnIndex(Contractor._ID)));
				post.setTitle(cursor.getString(cursor.getColumnIndex(Contractor.TITLE)));
				post.setPost(cursor.getString(cursor.getColumnIndex(Contractor.MESSAGE)));
				post.setPostLink(cursor.getString(cursor.getColumnIndex(Contractor.LINK)));
				post.setPostPicture(cursor.getString(cursor.getColumnIndex(Contractor.PICTURE)));
				post.setPostName(cursor.getString(cursor.getColumnIndex(Contractor.NAME)));
				post.setPostDescription(cursor.getString(cursor.getColumnIndex(Contractor.DESCRIPTION)));
				post.setPostCaption(cursor.getString(cursor.getColumnIndex(Contractor.CAPTION)));
				post.setPostType(cursor.getInt(cursor.getColumnIndex(Contractor.POST_TYPE)));
				// Flags are read as true only for the value 1; 0 or NULL both give false.
				post.setComment(cursor.getInt(cursor.getColumnIndex(Contractor.TYPE)) == 1);
				post.setSpin(cursor.getInt(cursor.getColumnIndex(Contractor.SPIN)) == 1);
				post.setCreator(cursor.getString(cursor.getColumnIndex(Contractor.CREATOR)));
				post.setDraft(cursor.getInt(cursor.getColumnIndex(Contractor.DRAFT)) == 1);
				posts.add(post);
				cursor.moveToPrevious();
			}
		}
		if (cursor != null){
			// The cursor is closed on every path, including when it held no rows.
			cursor.close();
		}
		return posts;
	}
	
	/**
	 * Returns the posts whose _id matches some schedule's post id; it returns an empty list when
	 * schedules is empty or nothing matches.
	 */
	public List<Post> fetchBySchedules(List<Schedule> schedules){
		List<Post> posts = new ArrayList<Post>();
		// an empty IN list would not be valid SQL
		if (schedules.isEmpty()){
			return posts;
		}
		// For schedules with post ids 3 and 7 this builds "( 3, 7 )", and the where clause becomes
		// "_id IN ( 3, 7 )".
		String condition = "( ";
		for (int i = 0; i < schedules.size(); i++){
			condition += schedules.get(i).getPostId();
			if (i != schedules.size() - 1){
				condition += ", ";
			} else {
				condition += " )";
			}
		}
		Cursor cursor = database.query(
				true,
				Contractor.TABLE_NAME,
				new String[]{
						Contractor._ID,
						Contractor.TITLE,
						Contractor.MESSAGE,
						Contractor.LINK,
						Contractor.PICTURE,
						Contractor.NAME,
						Contractor.DESCRIPTION,
						Contractor.CAPTION,
						Contractor.POST_TYPE,
						Contractor.TYPE,
						Contractor.SPIN,
						Contractor.CREATOR,
						Contractor.DRAFT,
				},
				"_id IN "+condition,
				null,
				null,
				null,
				null,
				null);
		if (cursor != null && cursor.getCount() > 0){
			cursor.moveToLast();
			while (!cursor.isBeforeFirst()){
				Post post = new Post();
				post.setId(cursor.getInt(cursor.getColumnIndex(Contractor._ID)));
				post.setTitle(cursor.getString(cursor.getColumnIndex(Contractor.TITLE)));
				post.setPost(cursor.getString(cursor.getColumnIndex(Contractor.MESSAGE)));
				post.setPostLink(cursor.getString(cursor.getColumnIndex(Contractor.LINK)));
				post.setPostPicture(cursor.getString(cursor.getColumnIndex(Contractor.PICTURE)));
				post.setPostName(cursor.getString(cursor.getColumnIndex(Contractor.NAME)));
				post.setPostDescription(cursor.getString(cursor.getColumnIndex(Contractor.DESCRIPTION)));
				post.setPostCaption(cursor.getString(cursor.getColumnIndex(Contractor.CAPTION)));
				post.setPostType(cursor.getInt(cursor.getColumnIndex(Contractor.POST_TYPE)));
				post.setComment(cursor.getInt(cursor.getColumnIndex(Contractor.TYPE)) == 1);
				post.setSpin(cursor.getInt(cursor.getColumnIndex(Contractor.SPIN)) == 1);
				post.setCreator(cursor.getString(cursor.getColumnIndex(Contractor.CREATOR)));
				post.setDraft(cursor.getInt(cursor.getColumnIndex(Contractor.DRAFT)) == 1);
				posts.add(post);
				cursor.moveToPrevious();
			}
		}
		if (cursor != null){
			cursor.close();
		}
		return posts;
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public Post fetchById(int id){
		Post post = null;
		Cursor cursor = database.query(
				true,
				Contractor.TABLE_NAME,
				new String[]{
						Contractor._ID,
						Contractor.TITLE,
						Contractor.MESSAGE,
						Contractor.LINK,
						Contractor.PICTURE,
						Contractor.NAME,
						Contractor.DESCRIPTION,
						Contractor.CAPTION,
						Contractor.POST_TYPE,
						Contractor.TYPE,
						Contractor.SPIN,
						Contractor.CREATOR,
						Contractor.DRAFT,
				},
				Contractor._ID+"="+id,
				null,
				null,
				null,
				null,
				null);
		if (cursor != null && cursor.getCount() > 0){
			cursor.moveToLast();
			// _id is the primary key, so at most one row matches. If there were more, each pass
			// would replace post, and the row read last in this backward walk, the first row,
			// would win.
			while (!cursor.isBeforeFirst()){
				post = new Post();
				post.setId(cursor.getInt(cursor.getColumnIndex(Contractor._ID)));
				post.setTitle(cursor.getString(cursor.getColumnIndex(Contractor.TITLE)));
				post.setPost(cursor.getString(cursor.getColumnIndex(Contractor.MESSAGE)));
				post.setPostLink(cursor.getString(cursor.getColumnIndex(Contractor.LINK)));
				post.setPostPicture(cursor.getString(cursor.getColumnIndex(Contractor.PICTURE)));
				post.setPostName(cursor.getString(cursor.getColumnIndex(Contractor.NAME)));
				post.setPostDescription(cursor.getString(cursor.getColumnIndex(Contractor.DESCRIPTION)));
				post.setPostCaption(cursor.getString(cursor.getColumnIndex(Contractor.CAPTION)));
				post.setPostType(cursor.getInt(cursor.getColumnIndex(Contractor.POST_TYPE)));
				post.setComment(cursor.getInt(cursor.getColumnIndex(Contractor.TYPE)) == 1);
				post.setSpin(cursor.getInt(cursor.getColumnIndex(Contractor.SPIN)) == 1);
				post.setCreator(cursor.getString(cursor.getColumnIndex(Contractor.CREATOR)));
				post.setDraft(cursor.getInt(cursor.getColumnIndex(Contractor.DRAFT)) == 1);
				cursor.moveToPrevious();
			}
		}
		if (cursor != null){
			cursor.close();
		}
		return post;
	}
	
	/**
	 * Returns the new row id from insert, or -1 if the insert fails; any id already set on the
	 * post is not written.
	 */
	public long add(Post post){
		ContentValues values = new ContentValues();
		values.put(Contractor.TITLE, post.getTitle());
		values.put(Contractor.MESSAGE, post.getPost());
		values.put(Contractor.LINK, post.getPostLink());
		values.put(Contractor.PICTURE, post.getPostPicture());
		values.put(Contractor.NAME, post.getPostName());
		values.put(Contractor.DESCRIPTION, post.getPostDescription());
		values.put(Contractor.CAPTION, post.getPostCaption());
		values.put(Contractor.POST_TYPE, post.getPostType());
		values.put(Contractor.TYPE, post.isComment() ? 1 : 0);
		// spin is written as true on every add, whatever the post holds, and fetch reads it back
		// as a flag.
		values.put(Contractor.SPIN, true);
		values.put(Contractor.CREATOR, post.getCreator());
		values.put(Contractor.DRAFT, post.isDraft() ? 1 : 0);
		return database.insert(Contractor.TABLE_NAME, null, values);
	}
	
	/**
	 * Writes every column except _id onto the row whose _id equals the post's id, and returns true
	 * only if a row changed.
	 */
	public boolean update(Post post){
		ContentValues values = new ContentValues();
		values.put(Contractor.TITLE, post.getTitle());
		values.put(Contractor.MESSAGE, post.getPost());
		values.put(Contractor.LINK, post.getPostLink());
		values.put(Contractor.PICTURE, post.getPostPicture());
		values.put(Contractor.NAME, post.getPostName());
		values.put(Contractor.DESCRIPTION, post.getPostDescription());
		values.put(Contractor.CAPTION, post.getPostCaption());
		values.put(Contractor.POST_TYPE, post.getPostType());
		values.put(Contractor.TYPE, post.isComment() ? 1 : 0);
		// As in add, spin is set to true on every update.
		values.put(Contractor.SPIN, true);
		values.put(Contractor.CREATOR, post.getCreator());
		values.put(Contractor.DRAFT, post.isDraft() ? 1 : 0);
		return database.update(Contractor.TABLE_NAME, values, 
				Contractor._ID+"="+post.getId(), null) > 0;
	}
	
	/**
	 * True only when a row with the post's id existed and was removed.
	 */
	public boolean delete(Post post){
		return database.delete(Contractor.TABLE_NAME, 
				Contractor._ID+"="+post.getId(), null) > 0;
	}
	
	/**
	 * Deletes every post whose id is in the list; true means at least one row went, not that all
	 * did.
	 */
	public boolean deleteByPosts(List<Post> posts){
		// an empty IN list would not be valid SQL
		if (posts.isEmpty()){
			return false;
		}
		// Ids 4, 9 and 12 give "( 4, 9, 12 )".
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
				Contractor._ID+" IN "+condition, null) > 0;
	}

}

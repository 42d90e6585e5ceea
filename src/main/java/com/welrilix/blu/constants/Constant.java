/*
 * Groups shared constants by the screen or service that uses them: int codes passed between
 * screens, string keys for passing values, request and object type numbers for the post service,
 * feature numbers, and link titles. Nothing here holds state; the nested classes serve only as
 * namespaces for static final fields.
 */
package com.welrilix.blu.constants;

public class Constant {
	
	public static class Account {
		public static final String ACCOUNT = "account";
		public static final int ACCOUNT_ID = 0;
	}
	
	/**
	 * The SELECT/SELECTED pairs of the activity groups use 20 through 110 in steps of ten, so no
	 * two of these codes collide; a new pair has to keep clear of these values.
	 */
	public static class GroupsActivity {
		public static final int SELECT_GROUPS = 40;
		public static final int SELECTED_GROUPS = 50;
		public static final String GROUPS = "groups";
	}
	
	public static class PagesActivity {
		public static final int SELECT_PAGES = 20;
		public static final int SELECTED_PAGES = 30;
		public static final String PAGES = "pages";
	}
	
	public static class MeGroupsActivity {
		public static final int SELECT_ME_GROUPS = 60;
		public static final int SELECTED_ME_GROUPS = 70;
		public static final String ME_GROUPS = "me_groups";
	}
	
	/**
	 * BumpActivity and DeleteActivity share the string keys posts and graph_objects but differ in
	 * their int codes (80/90 against 100/110).
	 */
	public static class BumpActivity {
		public static final int SELECT_POSTS = 80;
		public static final int SELECTED_POSTS = 90;
		public static final String POSTS = "posts";
		public static final String GRAPH_OBJECTS = "graph_objects";
	}
	
	public static class DeleteActivity {
		public static final int SELECT_POSTS = 100;
		public static final int SELECTED_POSTS = 110;
		public static final String POSTS = "posts";
		public static final String GRAPH_OBJECTS = "graph_objects";
	}
	
	public static class LogsActivity {
		public static final String POST = "post";
		public static final String POSTS = "posts";
	}
	
	public static class AlarmsFragment  {
		public static final String ALARM_POSITION = "alarm_position";
	}
	
	public static class PostService {
		public static final String POST = "post";
		public static final String POSTS = "posts";
		public static final String REQUEST_TYPE = "request_type";
		
		public static final String POST_DESIGN = "post_design";
		public static final String POST_ACTION = "post_action";
		
		public static final String GRAPH_OBJECTS = "graph_objects";
		public static final String GRAPH_OBJECT_TYPE = "is_group";
		
		/**
		 * Request types run from 0 to 11 with no gaps; TYPE_UNKNOWN sits at 8 rather than at the
		 * end, so 9 to 11 come after it and the next free value is 12.
		 */
		public static class RequestType {
			public static final int TYPE_POST = 0;
			public static final int TYPE_COMMENT = 1;
			public static final int TYPE_BUMP = 2;
			public static final int TYPE_DELETE = 3;
			public static final int TYPE_REMOVE_POST = 4;
			public static final int TYPE_ADD_POST = 5;
			public static final int TYPE_SEND_NOTIFICATION = 6;
			public static final int TYPE_READ_NOTIFICATION = 7;
			public static final int TYPE_UNKNOWN = 8;
			public static final int TYPE_SEND_ACCOUNT_INFO = 9;
			public static final int TYPE_READ_ACCOUNT_INFO = 10;
			public static final int TYPE_DELETE_LOGS = 11;			
		}
		
		/**
		 * Graph object type numbers; TYPE_POST here is 2 while RequestType.TYPE_POST is 0, so the
		 * two sets must not be mixed.
		 */
		public static class GraphObjectType {
			public static final int TYPE_GROUP 	= 0;		
			public static final int TYPE_PAGE 	= 1;		
			public static final int TYPE_POST 	= 2;
		}
		
		public static class Communication {
			public static final String ACTION = 
					"com.welrilix.blu.action.COMMUNICATION";
		}
	}
	
	/**
	 * FEATURE_NONE is 2, not 0, so a zero value means FEATURE_SCHEDULES.
	 */
	public static class Feature {
		public static final String REQUIRE_FEATURE = "require_feature";
		public static final int FEATURE_SCHEDULES = 0; 
		public static final int FEATURE_ADD = 1;
		public static final int FEATURE_NONE = 2;
		public static final int FEATURE_BUMP = 3;
	}
	
	public static class Link {
		public static final String BLOG = "http://www.blog.vendor.example/";
		public static final String DONATE = "http://www.app.vendor.example/index.php/donate";
		public static final String BLOG_TITLE = "Blog";
		public static final String DONATE_TITLE = "Donate";
	}
}

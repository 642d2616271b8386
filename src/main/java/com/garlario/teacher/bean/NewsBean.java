/*
 * Defines local SQLite storage for news items and the in-memory record for one item. The nested
 * News class holds the provider authority, URIs, MIME types and column names. NewsDbHelper builds
 * the news table from those names and rebuilds it whenever the stored version differs from
 * DATABASE_VERSION, and NEWS_PROJECTION lists the same columns for queries. The outer class
 * carries one item's values in boxed fields, so null means a value was never set.
 */
package com.garlario.teacher.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.io.Serializable;

public class NewsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	 /**
	  * Holds constants only; the private constructor prevents instances, and BaseColumns adds the
	  * _ID column name "_id" that serves as the table's row key.
	  */
	 public static final class News implements BaseColumns{
		 private News() {
	            }

		    public static final String AUTHORITY = "com.garlario.teacher.provider.news";

	        /**
	         * The default sort order for this table
	         */
	        public static final String DEFAULT_SORT_ORDER = News.COLUMN_TIMESTAMP + " DESC," + News.COLUMN_ID;

	        private static final String SCHEME = "content://";
	        private static final String PATH_NEWSS = "/newss";
	        private static final String PATH_NEWS_ID = "/newss/";
	        /**
	         * In that example the path segments are newss and 42, so index 1 picks out the id.
	         */
	        public static final int NEWS_ID_PATH_POSITION = 1;

	        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_NEWSS);
	        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_NEWS_ID);

	        /**
	         * Resolves to vnd.android.cursor.dir/vnd.teacher.news for a set of rows;
	         * CONTENT_ITEM_TYPE uses the vnd.android.cursor.item prefix for a single row.
	         */
	        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.teacher.news";
	        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.teacher.news";

	        public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";
	        public static final String SQL_REPLACE = "__sql_update__";

	        public static final String TABLE_NAME = "news";

	        // Columns from the table
			public static final String COLUMN_ID = "id";					
			public static final String COLUMN_KINDERGARTENID = "kg_id";					
			public static final String COLUMN_TIMESTAMP = "created";			
			public static final String COLUMN_TITLE = "title";			
			public static final String COLUMN_DETAIL = "detail";			
			public static final String COLUMN_APPROVED = "approved";
			public static final String COLUMN_PUBLISHED = "published";				
			public static final String COLUMN_SOURCEID = "source_id";			
			public static final String COLUMN_SOURCENAME = "source_name";			
			public static final String COLUMN_PICTURE = "picture";  	
			public static final String COLUMN_PRAISENAME = "praisename";	
			public static final String COLUMN_PRAISECOUNT = "praisecount";	
			public static final String COLUMN_CLICKCOUNT = "clickcount";	
			public static final String COLUMN_ISMYPRAISE = "ismypraise";	
			public static final String COLUMN_LASTDATE = "lastdate";	
	    	public static final String COLUMN_LOGGEDID = "loggedid";	
			
	 }

	/**
	 * Opens news.db and owns its schema; on first open SQLiteOpenHelper compares the stored
	 * version with DATABASE_VERSION and calls onCreate, onUpgrade or onDowngrade.
	 */
	public static class NewsDbHelper  extends SQLiteOpenHelper {
	    	private Context mContext;
	        /**
	         * Changing this number wipes all cached news on the next open, because onUpgrade and
	         * onDowngrade drop and rebuild the table rather than migrating it.
	         */
	        public static final int DATABASE_VERSION = 5;
	        public static final String DATABASE_NAME = "news.db";
	        private static final String TEXT_TYPE = " TEXT";
			private static final String INT_TYPE = " INTEGER";
			private static final String COMMA_SEP = ",";
			/**
			 * _id INTEGER PRIMARY KEY is SQLite's rowid alias, while id is a separate not null
			 * unique column, so a second row with the same id value is rejected unless the insert
			 * uses a conflict policy such as replace. The approved, published and ismypraise
			 * columns are INTEGER because SQLite has no boolean type.
			 */
			private static final String SQL_CREATE_NEWSS =
				    "CREATE TABLE " + News.TABLE_NAME + " (" +
				    News._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
				    News.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP +    
				    News.COLUMN_KINDERGARTENID + INT_TYPE + COMMA_SEP +   
					News.COLUMN_TIMESTAMP + TEXT_TYPE + COMMA_SEP +	
					News.COLUMN_TITLE + TEXT_TYPE + COMMA_SEP +	
					News.COLUMN_DETAIL + TEXT_TYPE + COMMA_SEP +	
					News.COLUMN_APPROVED + INT_TYPE + COMMA_SEP +			
					News.COLUMN_PUBLISHED + INT_TYPE + COMMA_SEP +
					News.COLUMN_SOURCEID + INT_TYPE + COMMA_SEP +
					News.COLUMN_SOURCENAME + TEXT_TYPE + COMMA_SEP +
					News.COLUMN_PICTURE + TEXT_TYPE + COMMA_SEP +
					News.COLUMN_PRAISENAME + TEXT_TYPE + COMMA_SEP +
					News.COLUMN_PRAISECOUNT + INT_TYPE + COMMA_SEP +
					News.COLUMN_CLICKCOUNT + INT_TYPE + COMMA_SEP +
					News.COLUMN_ISMYPRAISE + INT_TYPE + COMMA_SEP +
					News.COLUMN_LASTDATE + TEXT_TYPE + COMMA_SEP +
					News.COLUMN_LOGGEDID + INT_TYPE +
				    ")";		
	        private static final String SQL_DELETE_NEWSS =
					    "DROP TABLE IF EXISTS " + News.TABLE_NAME;
	        /**
	         * Only records the context; SQLiteOpenHelper does not create or open the file until a
	         * database is first requested.
	         */
	        public NewsDbHelper(Context context){
	        	super(context,DATABASE_NAME,null,DATABASE_VERSION);
	        	mContext = context;
	        }
	       
	        @Override
	        public void onCreate(SQLiteDatabase db){
	        	db.execSQL(SQL_CREATE_NEWSS);
	        }
	        
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	        	db.execSQL(SQL_DELETE_NEWSS);
	        	onCreate(db);
			}
	        @Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Reuses the drop-and-recreate path, since SQLiteOpenHelper's default downgrade
				// throws instead of opening the database.
				onUpgrade(db, oldVersion, newVersion); 
			}
	        
	    	/**
	    	 * Checks the file on disk without opening it, so it reports false until the helper has
	    	 * created news.db at least once.
	    	 */
	    	public Boolean checkDatabase(){

	    		File database = mContext.getDatabasePath(DATABASE_NAME);
	    		return database.exists();

	    	}
	    }

	 /**
	  * Same columns as the create statement and in the same order, so a cursor from this
	  * projection has _id at index 0 and loggedid at index 16.
	  */
	 public static final String[] NEWS_PROJECTION = new String[] {
		 	News._ID,
		 	News.COLUMN_ID,
		 	News.COLUMN_KINDERGARTENID,
		 	News.COLUMN_TIMESTAMP,
	        News.COLUMN_TITLE,
		 	News.COLUMN_DETAIL,
		 	News.COLUMN_APPROVED,
		 	News.COLUMN_PUBLISHED,
		 	News.COLUMN_SOURCEID,
		 	News.COLUMN_SOURCENAME,
		 	News.COLUMN_PICTURE,
		 	News.COLUMN_PRAISENAME,
		 	News.COLUMN_PRAISECOUNT,
		 	News.COLUMN_CLICKCOUNT,
		 	News.COLUMN_ISMYPRAISE,
		 	News.COLUMN_LASTDATE,
		 	News.COLUMN_LOGGEDID    	    
	   };

	 /**
	  * One field per table column except _id; the Boolean fields correspond to INTEGER columns,
	  * and this class does no conversion between them.
	  */
	 private Integer Id;
	 private Integer KindergartenId;    
	 private String TimeStamp;
	 private String Title;
	 private String Detail;
	 private Boolean Approved;
	 private Boolean Published;
	 private Integer SourceId;
	 private String SourceName;
	 private String Picture;	
	 private String PraiseName;	
	 private Integer PraiseCount;	
	 private Integer ClickCount;
	 private Boolean IsMyPraise;
	 private String LastDate;	  
	 private Integer LoggedID;
	 
	 public Integer getId() {
			return Id;
		}

		public void setId(Integer id) {
			this.Id = id;
		}
		
		public Integer getKindergartenId() {
			return KindergartenId;
		}

		public void setKindergartenId(Integer kindergartenId) {
			KindergartenId = kindergartenId;
		}

		public String getTimeStamp() {
			return TimeStamp;
		}

		public void setTimeStamp(String timeStamp) {
			TimeStamp = timeStamp;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getDetail() {
			return Detail;
		}

		public void setDetail(String detail) {
			Detail = detail;
		}

		public Boolean getApproved() {
			return Approved;
		}

		public void setApproved(Boolean approved) {
			Approved = approved;
		}

		public Boolean getPublished() {
			return Published;
		}

		public void setPublished(Boolean published) {
			Published = published;
		}

		public Integer getSourceId() {
			return SourceId;
		}

		public void setSourceId(Integer sourceId) {
			SourceId = sourceId;
		}
		
		public String getPicture() {
			return Picture;
		}

		public void setPicture(String picture) {
			Picture = picture;
		}
		public String getSourceName() {
			return SourceName;
		}

		public void setSourceName(String sourceName) {
			SourceName = sourceName;
		}

		public void setPraiseCount(Integer praiseCount) {
			this.PraiseCount = praiseCount;
		}
		public Integer getPraiseCount() {
			return this.PraiseCount;
		}
		public Integer getClickCount() {
			return ClickCount;
		}

		public void setClickCount(Integer clickCount) {
			this.ClickCount = clickCount;
		}

		public void setPraiseName(String praiseName) {
			PraiseName = praiseName;
		}

		public String getPraiseName() {
			return PraiseName;
		}

		public void setIsMyPraise(Boolean ismypraise) {
			this.IsMyPraise = ismypraise;
		}
		public Boolean getIsMyPraise() {
			return IsMyPraise;
		}
		
		public void setLastDate(String lastDate) {
			this.LastDate = lastDate;
		}
		public String getLastDate() {
			return LastDate;
		}
		public void setLoggedID(Integer loggedID) {
			this.LoggedID = loggedID;
		}

		public Integer getLoggedID() {
			return LoggedID;
		}
	
}

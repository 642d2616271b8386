/*
 * Provides the local storage contract and the record for news types. NewsType names the authority,
 * URIs, MIME types and three data columns. NewsTypeDbHelper creates the newsType table in
 * newsType.db and rebuilds it on any version change, and NEWSTYPE_PROJECTION lists the columns for
 * queries. The outer class holds one type's id, type text and category id.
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

public class NewsTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;

	 /**
	  * Holds constants only; BaseColumns supplies the _ID rowid column name.
	  */
	 public static final class NewsType implements BaseColumns{
		 private NewsType() {
	            }

		    public static final String AUTHORITY = "com.garlario.teacher.provider.newsType";

	        /**
	         * The default sort order for this table
	         */
	        public static final String DEFAULT_SORT_ORDER = NewsType.COLUMN_ID + " ASC";

	        private static final String SCHEME = "content://";
	        private static final String PATH_NEWSTYPES = "/newsTypes";
	        private static final String PATH_NEWSTYPE_ID = "/newsTypes/";
	        public static final int NEWSTYPE_ID_PATH_POSITION = 1;

	        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_NEWSTYPES);
	        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_NEWSTYPE_ID);

	        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.teacher.newsType";
	        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.teacher.newsType";

	        public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

	        public static final String TABLE_NAME = "newsType";

	        // Columns from the table
			public static final String COLUMN_ID = "id";					
			public static final String COLUMN_TYPE = "news_type";	
			public static final String COLUMN_CATEGORY_ID = "CategoryId";	
		
	 }

	/**
	 * On first open SQLiteOpenHelper compares the stored version with DATABASE_VERSION and
	 * dispatches to onCreate, onUpgrade or onDowngrade.
	 */
	public static class NewsTypeDbHelper  extends SQLiteOpenHelper {
	    	private Context mContext;
	        public static final int DATABASE_VERSION = 4;
	        public static final String DATABASE_NAME = "newsType.db";
	        private static final String TEXT_TYPE = " TEXT";
			private static final String INT_TYPE = " INTEGER";
			private static final String COMMA_SEP = ",";
			/**
			 * The id column is not null unique, so each id value appears in at most one row;
			 * news_type is stored as text and CategoryId as an integer.
			 */
			private static final String SQL_CREATE_NEWSTYPES =
				    "CREATE TABLE " + NewsType.TABLE_NAME + " (" +
				    NewsType._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
				    NewsType.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP +    
					NewsType.COLUMN_TYPE + TEXT_TYPE + COMMA_SEP +	
					NewsType.COLUMN_CATEGORY_ID + INT_TYPE +
				    ")";		
	        private static final String SQL_DELETE_NEWSTYPES =
					    "DROP TABLE IF EXISTS " + NewsType.TABLE_NAME;
	        public NewsTypeDbHelper(Context context){
	        	super(context,DATABASE_NAME,null,DATABASE_VERSION);
	        	mContext = context;
	        }
	       
	        @Override
	        public void onCreate(SQLiteDatabase db){
	        	db.execSQL(SQL_CREATE_NEWSTYPES);
	        }
	        
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	        	// On any version change the stored types are discarded and the table is rebuilt
	        	// empty.
	        	db.execSQL(SQL_DELETE_NEWSTYPES);
	        	onCreate(db);
			}
	        @Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Uses the rebuild for downgrades too, because SQLiteOpenHelper's default
				// downgrade throws.
				onUpgrade(db, oldVersion, newVersion); 
			}
	        
	    	/**
	    	 * Returns true only once newsType.db exists on disk; it does not open the database.
	    	 */
	    	public Boolean checkDatabase(){

	    		File database = mContext.getDatabasePath(DATABASE_NAME);
	    		return database.exists();

	    	}
	    }

	 /**
	  * Same order as the create statement, so CategoryId is cursor index 3.
	  */
	 public static final String[] NEWSTYPE_PROJECTION = new String[] {
		 	NewsType._ID,
		 	NewsType.COLUMN_ID,
		 	NewsType.COLUMN_TYPE,
	        NewsType.COLUMN_CATEGORY_ID   	    
	   };

	 private Integer Id;
	 private String Type;
	 private Integer CategoryId;
	 
	 public Integer getCategoryId() {
			return CategoryId;
		}

		public void setCategoryId(Integer categoryid) {
			this.CategoryId = categoryid;
		}
		public String getType() {
			return Type;
		}

		public void setType(String type) {
			Type = type;
		}

		public Integer getId() {
			return Id;
		}

		public void setId(Integer id) {
			this.Id = id;
		}
	
}

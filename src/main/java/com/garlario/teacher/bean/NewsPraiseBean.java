/*
 * Stores praise records the same way. NewsPraise names the provider authority, URIs, MIME types
 * and columns. NewsPraiseDbHelper creates the NewsPraise table in NewsPraise.db and rebuilds it on
 * any version change, and NewsPraise_PROJECTION lists the columns to query. The outer class holds
 * one record in boxed fields, where null means unset.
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

public class NewsPraiseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	 /**
	  * Holds constants only; BaseColumns supplies _ID, the table's rowid key.
	  */
	 public static final class NewsPraise implements BaseColumns{
		 private NewsPraise() {
	            }

		    public static final String AUTHORITY = "com.garlario.teacher.provider.NewsPraise";

	        /**
	         * The default sort order for this table
	         */
	        public static final String DEFAULT_SORT_ORDER = NewsPraise.COLUMN_ID + " DESC";

	        private static final String SCHEME = "content://";
	        private static final String PATH_NewsPraiseS = "/NewsPraises";
	        private static final String PATH_NewsPraise_ID = "/NewsPraises/";
	        public static final int NewsPraise_ID_PATH_POSITION = 1;

	        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_NewsPraiseS);
	        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_NewsPraise_ID);

	        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.teacher.NewsPraise";
	        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.teacher.NewsPraise";

	        public static final String SQL_REPLACE = "__sql_update__";

	        public static final String TABLE_NAME = "NewsPraise";

	        // Columns from the table
			public static final String COLUMN_ID = "id";					
			public static final String COLUMN_PRAISEID = "praiseid";					
			public static final String COLUMN_PRAISENAME = "praisename";			
			public static final String COLUMN_PRAISECOUNT = "praisecount";			
			public static final String COLUMN_CLICKCOUNT = "clickcount";			
			public static final String COLUMN_ISMYPRAISE = "ismypraise";
			public static final String COLUMN_DATE = "date";
	    	public static final String COLUMN_LOGGEDID = "loggedid";	
			
	 }

	/**
	 * Owns the NewsPraise.db schema; on first open SQLiteOpenHelper compares the stored version
	 * with DATABASE_VERSION and calls onCreate, onUpgrade or onDowngrade.
	 */
	public static class NewsPraiseDbHelper  extends SQLiteOpenHelper {
	    	private Context mContext;
	        public static final int DATABASE_VERSION = 2;
	        public static final String DATABASE_NAME = "NewsPraise.db";
	        private static final String TEXT_TYPE = " TEXT";
			private static final String INT_TYPE = " INTEGER";
			private static final String COMMA_SEP = ",";
			/**
			 * The published column is written as a literal name here and in the projection,
			 * because NewsPraise defines no constant for it, so renaming it means changing both
			 * places. The id column is not null unique, which allows one row per id value.
			 */
			private static final String SQL_CREATE_NewsPraiseS =
				    "CREATE TABLE " + NewsPraise.TABLE_NAME + " (" +
				    NewsPraise._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
				    NewsPraise.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP +   
					NewsPraise.COLUMN_PRAISEID + INT_TYPE + COMMA_SEP +	
					NewsPraise.COLUMN_PRAISENAME + TEXT_TYPE + COMMA_SEP +	
					NewsPraise.COLUMN_PRAISECOUNT + INT_TYPE + COMMA_SEP +	
					NewsPraise.COLUMN_CLICKCOUNT + INT_TYPE + COMMA_SEP +			
					NewsPraise.COLUMN_ISMYPRAISE + INT_TYPE + COMMA_SEP +
					"published" + INT_TYPE + COMMA_SEP +
					NewsPraise.COLUMN_DATE + TEXT_TYPE + COMMA_SEP +
					NewsPraise.COLUMN_LOGGEDID + INT_TYPE +
				    ")";		
	        private static final String SQL_DELETE_NewsPraiseS =
					    "DROP TABLE IF EXISTS " + NewsPraise.TABLE_NAME;
	        public NewsPraiseDbHelper(Context context){
	        	super(context,DATABASE_NAME,null,DATABASE_VERSION);
	        	mContext = context;
	        }
	       
	        @Override
	        public void onCreate(SQLiteDatabase db){
	        	db.execSQL(SQL_CREATE_NewsPraiseS);
	        }
	        
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	        	
	        	// Any version change discards every praise row and rebuilds the table empty.
	        	db.execSQL(SQL_DELETE_NewsPraiseS);
	        	onCreate(db);
			}
	        @Override
			public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// Routes downgrades through the same rebuild, because SQLiteOpenHelper's default
				// downgrade throws.
				onUpgrade(db, oldVersion, newVersion); 
			}
	        
	    	/**
	    	 * Reports whether the database file exists, without opening or creating it.
	    	 */
	    	public Boolean checkDatabase(){

	    		File database = mContext.getDatabasePath(DATABASE_NAME);
	    		return database.exists();

	    	}
	    }

	 /**
	  * The order differs from the create statement because published comes third here, so cursor
	  * indexes follow this array, not the table layout.
	  */
	 public static final String[] NewsPraise_PROJECTION = new String[] {
		 	NewsPraise._ID,
		 	NewsPraise.COLUMN_ID,
		 	"published",
		 	NewsPraise.COLUMN_PRAISEID,
		 	NewsPraise.COLUMN_PRAISENAME,
	        NewsPraise.COLUMN_PRAISECOUNT,
		 	NewsPraise.COLUMN_CLICKCOUNT,
		 	NewsPraise.COLUMN_ISMYPRAISE,
		 	NewsPraise.COLUMN_DATE,
		 	NewsPraise.COLUMN_LOGGEDID    	    
	   };

	 /**
	  * The Boolean fields map to INTEGER columns; this class does no conversion.
	  */
	 private Integer Id;
	 private Integer PraiseId;
	 private String PraiseName;	
	 private Integer PraiseCount;	
	 private Integer ClickCount;
	 private Boolean IsMyPraise;
	 private String Date;	  
	 private Integer LoggedID;
	 private Boolean Published;
	 
	 public Integer getId() {
			return Id;
		}

		public void setId(Integer id) {
			this.Id = id;
		}
		public Integer getPraiseId() {
			return PraiseId;
		}

		public void setPraiseId(Integer praiseid) {
			PraiseId = praiseid;
		}

		public void setPraiseCount(Integer praiseCount) {
			this.PraiseCount = praiseCount;
		}
		public Integer getPraiseCount() {
			return this.PraiseCount;
		}
		public void setClickCount(Integer clickCount) {
			this.ClickCount = clickCount;
		}
		public Integer getClickCount() {
			return ClickCount;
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
		
		public void setDate(String date) {
			this.Date = date;
		}
		public String getDate() {
			return Date;
		}
		public void setLoggedID(Integer loggedID) {
			this.LoggedID = loggedID;
		}

		public Integer getLoggedID() {
			return LoggedID;
		}
	
}

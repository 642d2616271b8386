/*
 * Defines local storage and the record for performance entries, each with an id, a child id, in
 * and out times with teacher ids, praise details and a star list. Performance names the authority,
 * URIs, MIME types and columns. PerformanceDbHelper creates the performance table in
 * performance.db from those names and rebuilds it whenever the version changes, and
 * PERFORMANCE_PROJECTION lists the columns for queries. The outer class carries one entry in
 * fields that stay null until set.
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
import java.util.ArrayList;

public class PerformanceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	 /**
	  * Holds constants only; BaseColumns adds the _ID column name.
	  */
	 public static final class Performance implements BaseColumns{
		    // This class cannot be instantiated
		    private Performance() {
		    }

		    public static final String AUTHORITY = "com.garlario.teacher.provider.performance";

	        /**
	         * The default sort order for this table
	         */
	        public static final String DEFAULT_SORT_ORDER = Performance.COLUMN_ID + " desc";

	        private static final String SCHEME = "content://";
	        private static final String PATH_PERFORMANCES = "/performances";
	        private static final String PATH_PERFORMANCE_ID = "/performances/";
	        public static final int PERFORMANCE_ID_PATH_POSITION = 1;

	        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_PERFORMANCES);
	        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + PATH_PERFORMANCE_ID);

	        /**
	         * Resolves to vnd.android.cursor.dir/vnd.teacher.performance for many rows;
	         * CONTENT_ITEM_TYPE marks a single row.
	         */
	        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.teacher.performance";
	        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.teacher.performance";

	        public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

	        public static final String TABLE_NAME = "performance";

	        // Columns from the table
	        public static final String COLUMN_ID = "id";
	        public static final String COLUMN_CHILDID = "child_id";    
			public static final String COLUMN_DATE = "created";
			public static final String COLUMN_INTIME = "in_time";
			public static final String COLUMN_INTEACHERID = "in_teacherId";
			public static final String COLUMN_OUTTIME = "out_time";
			public static final String COLUMN_OUTTEACHERID = "out_teacherId";			
			public static final String COLUMN_PRAISE = "praise";			
			public static final String COLUMN_PRAISEDATE = "praisedate";
			public static final String COLUMN_PRAISE_TEACHERID = "praise_teacherId";	
			public static final String COLUMN_STARLIST = "starList";	
			
	 }

	/**
	 * On first open SQLiteOpenHelper compares the file's stored version with DATABASE_VERSION and
	 * calls onCreate, onUpgrade or onDowngrade.
	 */
	public static class PerformanceDbHelper  extends SQLiteOpenHelper {

	    	  private Context mContext;
	        /**
	         * Raising this number clears every stored entry on the next open, because upgrades
	         * drop the table.
	         */
	        public static final int DATABASE_VERSION = 6;
	        public static final String DATABASE_NAME = "performance.db";
	        private static final String TEXT_TYPE = " TEXT";
			private static final String INT_TYPE = " INTEGER";
			private static final String COMMA_SEP = ",";
			/**
			 * Every column except the two keys is declared TEXT, including child_id, the teacher
			 * id columns and starList, so SQLite's text affinity stores numbers written there as
			 * text. The id column is not null unique, allowing one row per id value.
			 */
			private static final String SQL_CREATE_PERFORMANCES =
				    "CREATE TABLE " + Performance.TABLE_NAME + " (" +
				    Performance._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
				    Performance.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP +
				    Performance.COLUMN_CHILDID + TEXT_TYPE + COMMA_SEP +      
					Performance.COLUMN_DATE + TEXT_TYPE + COMMA_SEP +	
					Performance.COLUMN_INTIME + TEXT_TYPE + COMMA_SEP +			
					Performance.COLUMN_INTEACHERID + TEXT_TYPE + COMMA_SEP +		
					Performance.COLUMN_OUTTIME + TEXT_TYPE + COMMA_SEP +           
					Performance.COLUMN_OUTTEACHERID + TEXT_TYPE + COMMA_SEP +						
					Performance.COLUMN_PRAISE + TEXT_TYPE + COMMA_SEP +				
					Performance.COLUMN_PRAISEDATE + TEXT_TYPE + COMMA_SEP +				
					Performance.COLUMN_PRAISE_TEACHERID + TEXT_TYPE + COMMA_SEP +					
					Performance.COLUMN_STARLIST + TEXT_TYPE + 
					")";
			private static final String SQL_DELETE_PERFORMANCES =
					    "DROP TABLE IF EXISTS " + Performance.TABLE_NAME;

			public PerformanceDbHelper(Context context){
		    	super(context,DATABASE_NAME,null,DATABASE_VERSION);
		    	mContext = context;	
		    }
			 @Override
			 public void onCreate(SQLiteDatabase db){
			  	db.execSQL(SQL_CREATE_PERFORMANCES);
			 }
			        
			 @Override
			 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			    // Rows are dropped, not migrated.
			    db.execSQL(SQL_DELETE_PERFORMANCES);
			  	onCreate(db);
			 }
			 @Override
			 public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					// Downgrades reuse the rebuild because SQLiteOpenHelper's default downgrade
					// throws.
					onUpgrade(db, oldVersion, newVersion); 
			 }
			 /**
			  * Checks for performance.db on disk without opening it, so it returns false before
			  * the first open.
			  */
			 public Boolean checkDatabase(){

		    		File database = mContext.getDatabasePath(DATABASE_NAME);
		    		return database.exists();

		    	}
	 }

	 /**
	  * Matches the create statement column for column, so a cursor built from it has starList at
	  * index 11.
	  */
	 public static final String[] PERFORMANCE_PROJECTION = new String[] {
		 		Performance._ID,
		 		Performance.COLUMN_ID,
		 		Performance.COLUMN_CHILDID,
		 		Performance.COLUMN_DATE,
		 		Performance.COLUMN_INTIME,
		 		Performance.COLUMN_INTEACHERID,
		 		Performance.COLUMN_OUTTIME,
		 		Performance.COLUMN_OUTTEACHERID,
		 		Performance.COLUMN_PRAISE,
		 		Performance.COLUMN_PRAISEDATE,
		 		Performance.COLUMN_PRAISE_TEACHERID,
		 		Performance.COLUMN_STARLIST
	   };

	 /**
	  * Values are kept exactly as given; no conversion to the table's column types happens in this
	  * class.
	  */
	 private Integer Id;
	 private Integer ChildId;
	 private String Date;
	 private String InTime;
	 private Integer InTeacherId;
	 private String OutTime;
	 private Integer OutTeacherId;
	 private String PraiseDate;
	 private String Praise;
	 private Integer PraiseTeacherId;
	 /**
	  * An in-memory list of StarBean objects; the starList table column is TEXT, and nothing in
	  * this class converts one into the other.
	  */
	 private ArrayList<StarBean> StarList;

	 public ArrayList<StarBean> getStarList() {
		return StarList;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getStarList.
	 */
	public void setStarList(ArrayList<StarBean> starList) {
		StarList = starList;
	}

		public Integer getId() {
			return Id;
		}

		public void setId(Integer id) {
			this.Id = id;
		}
		
		public Integer getChildId() {
			return ChildId;
		}

		public void setChildId(Integer childId) {
			ChildId = childId;
		}

		public String getDate() {
			return Date;
		}

		public void setDate(String date) {
			Date = date;
		}

		public String getInTime() {
			return InTime;
		}

		public void setInTime(String inTime) {
			InTime = inTime;
		}

		public Integer getInTeacherId() {
			return InTeacherId;
		}

		public void setInTeacherId(Integer inTeacherId) {
			InTeacherId = inTeacherId;
		}

		public String getOutTime() {
			return OutTime;
		}

		public void setOutTime(String outTime) {
			OutTime = outTime;
		}

		public Integer getOutTeacherId() {
			return OutTeacherId;
		}

		public void setOutTeacherId(Integer outTeacherId) {
			OutTeacherId = outTeacherId;
		}

		public String getPraiseDate() {
			return PraiseDate;
		}

		public void setPraiseDate(String praiseDate) {
			PraiseDate = praiseDate;
		}

		public String getPraise() {
			return Praise;
		}

		public void setPraise(String praise) {
			Praise = praise;
		}

		public Integer getPraiseTeacherId() {
			return PraiseTeacherId;
		}

		public void setPraiseTeacherId(Integer praiseTeacherId) {
			PraiseTeacherId = praiseTeacherId;
		}
}

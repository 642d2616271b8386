/*
 * Models a star type both as a Serializable bean with a selection flag and as a row in the local
 * starType SQLite table. The flag lives only in memory: it has no column, so it appears neither in
 * the CREATE statement nor in STARTYPE_PROJECTION and is lost when a row is stored and read back.
 * The nested StarType contract supplies table, column and content URI names, the SQL strings are
 * built from them, and StarTypeDbHelper runs them, dropping and recreating the table on any
 * version change.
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

public class StarTypeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer Id;
	private String Type;
	private Integer KindergartenId;
	private Boolean isSelected;
	
	/**
	 * Starting at false keeps toggleSelected from unboxing null on a fresh bean.
	 */
	public StarTypeBean() {
		isSelected = false;
	}
	
	public Integer getKindergartenId() {
		return KindergartenId;
	}

	public void setKindergartenId(Integer kindergartenId) {
		this.KindergartenId = kindergartenId;
	}

	public String getType() {
		return Type;
	}
	public void setType(String type) {
		this.Type = type;
	}
	public Integer getId() {
		return Id;
	}
	public void setId(Integer id) {
		this.Id = id;
	}
	//选中
	public void toggleSelected(){
		if(isSelected){
			isSelected = false;
		}else{
			isSelected = true;
		}
	}
	public Boolean getIsSelected() {
		return isSelected;
	}
	public void setIsSelected(Boolean isSelected) {
		this.isSelected = isSelected;
	}
	//-- 数据库相关
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * kg_id closes the column list with no trailing comma, giving "CREATE TABLE starType (_id
	 * INTEGER PRIMARY KEY,id INTEGER not null unique,star_type TEXT,kg_id INTEGER)"; the unique id
	 * column makes a plain insert of a duplicate id fail.
	 */
	private static final String SQL_CREATE_STARTYPES =
	    "CREATE TABLE " + StarType.TABLE_NAME + " (" +
	    		StarType._ID + " INTEGER PRIMARY KEY," +
	    		StarType.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP +
	    		StarType.COLUMN_TYPE + TEXT_TYPE + COMMA_SEP +
	    		StarType.COLUMN_KINDERGARTEN_ID+INT_TYPE + 
	    ")";
	/**
	 * Same four columns in schema order, so cursor indexes 0 to 3 are _id, id, star_type and
	 * kg_id.
	 */
	public static final String[] STARTYPE_PROJECTION = new String[] {
		StarType._ID,
		StarType.COLUMN_ID,
		StarType.COLUMN_TYPE,
		StarType.COLUMN_KINDERGARTEN_ID
		};
	private static final String SQL_DELETE_STARTYPES =
	    "DROP TABLE IF EXISTS " + StarType.TABLE_NAME;
	
	public static final class StarType implements BaseColumns {
		// This class cannot be instantiated
		private StarType() {
		}

		public static final String TABLE_NAME = "starType";
		public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_KINDERGARTEN_ID = "kg_id";
		public static final String COLUMN_TYPE = "star_type";
		/**
		 * Sorts by the bean's id column ascending, not by SQLite's _id, so row order follows the
		 * ids rather than insertion order.
		 */
		public static final String DEFAULT_SORT_ORDER = StarType.COLUMN_ID
				+ " ASC";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.teacher.starType";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.teacher.starType";

		public static final String AUTHORITY = "com.garlario.teacher.provider.starType";

		private static final String SCHEME = "content://";
		private static final String PATH_STARTYPES = "/starTypes";
		private static final String PATH_STARTYPE_ID = "/starTypes/";

		public static final int STARTYPE_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_STARTYPES);

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_STARTYPE_ID);

	}
	public static class StarTypeDbHelper extends SQLiteOpenHelper {
		/**
		 * Changing this number makes the helper drop and recreate the table on existing databases,
		 * losing stored rows.
		 */
		public static final int DATABASE_VERSION = 4;
		public static final String DATABASE_NAME = "starType.db";
		private Context mContext;

		public StarTypeDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_STARTYPES);
		}

		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SQL_DELETE_STARTYPES);
			onCreate(db);
		}

		/**
		 * SQLiteOpenHelper's default onDowngrade throws, so a lower version is routed to onUpgrade
		 * and rebuilds the table.
		 */
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}
		/**
		 * Only tests that the file exists in the app's database directory; it does not open it.
		 */
		public Boolean checkDatabase() {
			File dbFile = mContext.getDatabasePath(DATABASE_NAME);
			return dbFile.exists();
		}
	}
	
}

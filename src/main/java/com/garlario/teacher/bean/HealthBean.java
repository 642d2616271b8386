/*
 * Holds a child's health record, whose HealthData is a JSON string, and defines the local SQLite
 * store for such records. HealthDbHelper owns health.db and builds the table from
 * SQL_CREATE_HEALTHS, and on any version change drops and rebuilds it. getListHealth turns the
 * stored JSON into OneHealthBean objects by letting Gson fill a LimboBean and taking its
 * healthdata list. The Health contract and HEALTH_PROJECTION give the names and cursor column
 * order callers use.
 */
package com.garlario.teacher.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class HealthBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Raw JSON text, kept unparsed; getListHealth reads it each time.
	 */
	private String HealthData;
	private Integer Id;
	private Integer ChildId;

	public String getHealthData() {
		return HealthData;
	}

	public void setHealthData(String healthData) {
		HealthData = healthData;
	}

	public Integer getId() {
		return Id;
	}

	public void setId(Integer id) {
		Id = id;
	}

	public Integer getChildId() {
		return ChildId;
	}

	public void setChildId(Integer childId) {
		ChildId = childId;
	}

	/**
	 * Creates or migrates health.db lazily on the first open call, in a file separate from the
	 * other beans.
	 */
	public static class HealthDbHelper extends SQLiteOpenHelper {
		/**
		 * Changing this number makes the next open drop every stored health row and recreate the
		 * table.
		 */
		public static final int DATABASE_VERSION = 4;
		public static final String DATABASE_NAME = "health.db";

		private Context mContext;

		public HealthDbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs for a new file and again from onUpgrade.
			db.execSQL(SQL_CREATE_HEALTHS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This database is only a cache for online data, so its upgrade
			// policy is
			// to simply to discard the data and start over
			db.execSQL(SQL_DELETE_HEALTHS);
			// Recreates the table so the database is usable right after the drop.
			onCreate(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Replaces the default, which throws, with the same wipe and rebuild.
			onUpgrade(db, oldVersion, newVersion);
		}

		public Boolean checkDatabase() {
			// Only tests that the file exists; false until an open call has created health.db.
			File database = mContext.getDatabasePath(DATABASE_NAME);
			return database.exists();
		}
	}

	// / CONTRACT ITEMS BELOW
	/**
	 * Table contract
	 */
	public static final class Health implements BaseColumns {

		public static final String TABLE_NAME = "health";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.teacher.health";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.teacher.health";
		public static final String AUTHORITY = "com.garlario.teacher.provider.health";

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_CHILDID = "child_id";
		/**
		 * Holds HealthData, the whole JSON string, as TEXT.
		 */
		public static final String COLUMN_HEALTHDATA = "health_data";

		public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

		public static final String DEFAULT_SORT_ORDER = COLUMN_ID + " ASC";

		private static final String SCHEME = "content://";
		private static final String PATH_HEALTHS = "/healths";
		private static final String PATH_HEALTH_ID = "/healths/";

		public static final int HEALTH_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_HEALTHS);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_HEALTH_ID);

		private Health() {
		}
	}

	/**
	 * Indices 0 to 3 are the cursor columns when this array is the projection.
	 */
	public static final String[] HEALTH_PROJECTION = { Health._ID, // 0
			Health.COLUMN_ID, // 1
			Health.COLUMN_CHILDID, // 2
			Health.COLUMN_HEALTHDATA, // 3
	};

	// 构建表
	private static final String COMMA_SEP = ",";
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";

	/**
	 * Gives _id INTEGER PRIMARY KEY, id INTEGER not null unique, child_id INTEGER and health_data
	 * TEXT; a duplicate id is rejected.
	 */
	private static final String SQL_CREATE_HEALTHS = "CREATE TABLE "
			+ Health.TABLE_NAME + " ("
			+ Health._ID + " INTEGER PRIMARY KEY" + COMMA_SEP + Health.COLUMN_ID
			+ INT_TYPE + " not null unique" + COMMA_SEP + Health.COLUMN_CHILDID
			+ INT_TYPE + COMMA_SEP + Health.COLUMN_HEALTHDATA + TEXT_TYPE + 
			")";

	/**
	 * IF EXISTS keeps the drop from failing on a missing table.
	 */
	private static final String SQL_DELETE_HEALTHS = "DROP TABLE IF EXISTS "
			+ Health.TABLE_NAME;

	// HealthData 是 JSON，解析出其中的 healthdata 列表
	public List<OneHealthBean> getListHealth() {
		// A new Gson per call holds no state between calls; malformed HealthData makes fromJson
		// throw JsonSyntaxException instead of returning null.
		Gson gson=new Gson();
		// Gson maps the JSON key healthdata onto LimboBean's field of that name; if the key is
		// absent, or the data is null or empty, the list is null. Each call parses the string again.
		LimboBean fromJson = gson.fromJson(HealthData,LimboBean.class);
		// The ArrayList comes back as a List; since it is parsed fresh, edits to it do not change
		// HealthData.
		return fromJson == null ? null : fromJson.getHealthdata();
	}
}

/*
 * Holds one event record as a serializable bean and also defines the local SQLite store for such
 * records. EventDbHelper owns the file event.db and builds or rebuilds its single table from
 * SQL_CREATE_EVENTS and SQL_DELETE_EVENTS. The Event contract supplies the table, column and
 * content URI names that those statements and callers share. EVENT_PROJECTION fixes a column
 * order, so cursor indices read by number stay stable.
 */
package com.garlario.teacher.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.io.Serializable;

public class EventBean implements Serializable {

	/**
	 * Pinned to 1 so serialized beans stay readable while the fields stay compatible; only the
	 * instance fields below are written.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The record's own id, kept in column id, separate from the local row key _id.
	 */
	private Integer Id;
	// 幼儿园id
	private Integer KindergartenId;
	// 名称
	private String Title;
	// 详情
	private String Detail;
	// 报名截止日期
	private String SignupDeadline;
	// 最大家长数量
	private Integer MaxGuardians;
	// 时间戳
	private String Timestamp;
	// 图片链接
	private String Picture;
	// 是否已经发布的
	private Boolean Published;

	
	public Integer getId() {
		return Id;
	}

	public void setId(Integer id) {
		Id = id;
	}

	public Integer getKindergartenId() {
		return KindergartenId;
	}

	public void setKindergartenId(Integer kindergartenId) {
		KindergartenId = kindergartenId;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSignupDeadline() {
		return SignupDeadline;
	}

	public void setSignupDeadline(String signupDeadline) {
		SignupDeadline = signupDeadline;
	}

	public String getDetail() {
		return Detail;
	}

	public void setDetail(String detail) {
		Detail = detail;
	}

	public Integer getMaxGuardians() {
		return MaxGuardians;
	}

	public void setMaxGuardians(Integer maxGuardians) {
		MaxGuardians = maxGuardians;
	}

	public String getTimestamp() {
		return Timestamp;
	}

	public void setTimestamp(String timestamp) {
		Timestamp = timestamp;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}

	public Boolean getPublished() {
		return Published;
	}

	public void setPublished(Boolean published) {
		Published = published;
	}

	/**
	 * Opening happens lazily: SQLiteOpenHelper creates or migrates event.db on the first
	 * getReadableDatabase or getWritableDatabase call, not in this constructor.
	 */
	public static class EventDbHelper extends SQLiteOpenHelper {
		/**
		 * Raising this number makes the next open run onUpgrade, which wipes the stored rows;
		 * lowering it runs onDowngrade, which does the same.
		 */
		public static final int DATABASE_VERSION = 4;
		public static final String DATABASE_NAME = "event.db";

		/**
		 * Kept so checkDatabase can resolve the database file path.
		 */
		private Context mContext;

		public EventDbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs for each new database file, and again after every upgrade has dropped the
			// table.
			db.execSQL(SQL_CREATE_EVENTS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This database is only a cache for online data, so its upgrade
			// policy is
			// to simply to discard the data and start over
			db.execSQL(SQL_DELETE_EVENTS);
			// Recreates the table right after the drop; without it the database would open with no
			// event table.
			onCreate(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// SQLiteOpenHelper's default onDowngrade throws, so this override makes a lower
			// version wipe and rebuild the table instead.
			onUpgrade(db, oldVersion, newVersion);
		}

		public Boolean checkDatabase() {
			// Only checks that the file exists, without opening or creating it, so this is false
			// until some open call has made event.db.
			File database = mContext.getDatabasePath(DATABASE_NAME);
			return database.exists();
		}
	}

	// / CONTRACT ITEMS BELOW
	/**
	 * Table contract
	 */
	public static final class Event implements BaseColumns {

		public static final String TABLE_NAME = "event";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.teacher.event";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.teacher.event";
		public static final String AUTHORITY = "com.garlario.teacher.provider.event";

		/**
		 * Holds the bean's Id; the schema makes it not null and unique, while _id from BaseColumns
		 * is the local row key.
		 */
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_KINDERGARTEN_ID = "kg_id";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_SIGNUP_DEADLINE = "signup_deadline";
		public static final String COLUMN_DETAIL = "detail";
		public static final String COLUMN_MAXGUARDIANS = "max_guardians";
		public static final String COLUMN_TIMESTAMP = "time_stamp";
		public static final String COLUMN_PICTURE = "picture";
		/**
		 * Stored as INTEGER because SQLite has no boolean type, so Published maps to 0 or 1.
		 */
		public static final String COLUMN_PUBLISHED = "published";
	
		public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

		/**
		 * time_stamp is a TEXT column, so this orders by string comparison: "9" sorts after "10".
		 */
		public static final String DEFAULT_SORT_ORDER = COLUMN_TIMESTAMP
				+ " ASC";

		private static final String SCHEME = "content://";
		private static final String PATH_EVENTS = "/events";
		private static final String PATH_EVENT_ID = "/events/";

		/**
		 * Index into Uri.getPathSegments(): for CONTENT_ID_URI_BASE with 42 appended the segments
		 * are events and 42, so position 1 yields 42.
		 */
		public static final int EVENT_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_EVENTS);
		/**
		 * The trailing slash lets an id be appended directly to give the single-row URI.
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_EVENT_ID);

		private Event() {
		}
	}

	/**
	 * The index comments give cursor column positions when this array is the query projection;
	 * inserting or reordering entries shifts every later index.
	 */
	public static final String[] EVENT_PROJECTION = { Event._ID, // 0
			Event.COLUMN_ID, // 1
			Event.COLUMN_KINDERGARTEN_ID, // 2
			Event.COLUMN_TITLE, // 3
			Event.COLUMN_SIGNUP_DEADLINE, // 4
			Event.COLUMN_DETAIL, // 5
			Event.COLUMN_MAXGUARDIANS, // 6
			Event.COLUMN_TIMESTAMP, // 7
			Event.COLUMN_PICTURE, // 8
			Event.COLUMN_PUBLISHED, // 9
	};
	// 构建表
	private static final String COMMA_SEP = ",";
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";

	/**
	 * Expands to CREATE TABLE event (_id INTEGER PRIMARY KEY,id INTEGER not null unique,kg_id
	 * INTEGER,...,published INTEGER); _id becomes SQLite's rowid alias, and a second row with the
	 * same id fails the unique constraint.
	 */
	private static final String SQL_CREATE_EVENTS = "CREATE TABLE "
			+ Event.TABLE_NAME + " ("
			+ Event._ID + " INTEGER PRIMARY KEY" + COMMA_SEP
			+ Event.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP
			+ Event.COLUMN_KINDERGARTEN_ID + INT_TYPE + COMMA_SEP
			+ Event.COLUMN_TITLE + TEXT_TYPE + COMMA_SEP
			+ Event.COLUMN_DETAIL + TEXT_TYPE + COMMA_SEP
			+ Event.COLUMN_SIGNUP_DEADLINE + TEXT_TYPE + COMMA_SEP
			+ Event.COLUMN_MAXGUARDIANS + INT_TYPE + COMMA_SEP
			+ Event.COLUMN_TIMESTAMP + TEXT_TYPE + COMMA_SEP
			+ Event.COLUMN_PICTURE + TEXT_TYPE + COMMA_SEP
			+ Event.COLUMN_PUBLISHED + INT_TYPE + 
			")";

	/**
	 * IF EXISTS lets onUpgrade succeed even when the table was never created.
	 */
	private static final String SQL_DELETE_EVENTS = "DROP TABLE IF EXISTS "
			+ Event.TABLE_NAME;

}

/*
 * Holds one footstep record, a child's photo or work item, as a serializable bean, and defines the
 * local SQLite store for these records. FootStepDbHelper owns footStep.db and creates the one
 * table from SQL_CREATE_FOOTSTEPS. On any version change it drops the table with
 * SQL_DELETE_FOOTSTEPS and rebuilds it. The FootStep contract names the table, columns and content
 * URIs, and FOOTSTEP_PROJECTION fixes the cursor column order that callers read by index.
 */
package com.garlario.teacher.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.io.Serializable;

public class FootStepBean implements Serializable {

	/**
	 * Pinned to 1 so serialized beans stay readable while the instance fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The record's own id, stored in column id and kept unique; _id is the separate local row key.
	 */
	private Integer Id;
	// 学生id
	private Integer ChildId;
	// 成长记录类型id
	private Integer FootstepTypeId;
	// 日期
	private String DateTime;
	// 拍照人类型id
	private Integer PictureTakerTypeId;
	// 拍照人id
	private Integer PictureTakerId;
	// 作品描述
	private String Description;
	// 图片链接
	private String Picture;

	// 成长记录类型：1是宝宝照片，2是宝宝作品
	public static final int BABY_PHOTO = 1;
	/**
	 * Values meant for FootstepTypeId; because footstep_typeid is a TEXT column, they are stored
	 * there as the text 1 or 2.
	 */
	public static final int BABY_WORK = 2;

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

	public Integer getFootstepTypeId() {
		return FootstepTypeId;
	}

	public void setFootstepTypeId(Integer footstepTypeId) {
		FootstepTypeId = footstepTypeId;
	}

	public String getDateTime() {
		return DateTime;
	}

	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}

	public Integer getPictureTakerTypeId() {
		return PictureTakerTypeId;
	}

	public void setPictureTakerTypeId(Integer pictureTakerTypeId) {
		PictureTakerTypeId = pictureTakerTypeId;
	}

	public Integer getPictureTakerId() {
		return PictureTakerId;
	}

	public void setPictureTakerId(Integer pictureTakerId) {
		PictureTakerId = pictureTakerId;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}

	/**
	 * Each open call, not the constructor, creates footStep.db or runs the upgrade path; the file
	 * is separate from the other beans' databases.
	 */
	public static class FootStepDbHelper extends SQLiteOpenHelper {
		/**
		 * Changing this number in either direction makes the next open drop all stored footsteps
		 * and recreate the table.
		 */
		public static final int DATABASE_VERSION = 4;
		public static final String DATABASE_NAME = "footStep.db";

		/**
		 * Used only by checkDatabase to find the file path.
		 */
		private Context mContext;

		public FootStepDbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Called for a new file and again by onUpgrade after the drop.
			db.execSQL(SQL_CREATE_FOOTSTEPS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This database is only a cache for online data, so its upgrade
			// policy is
			// to simply to discard the data and start over
			db.execSQL(SQL_DELETE_FOOTSTEPS);
			// Rebuilds the table immediately so the opened database always has a footStep table
			// after a version change.
			onCreate(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Replaces SQLiteOpenHelper's default, which throws on downgrade, with the same
			// drop-and-recreate.
			onUpgrade(db, oldVersion, newVersion);
		}

		public Boolean checkDatabase() {
			// Reports only whether the file exists; it returns false before the first open has
			// created footStep.db.
			File database = mContext.getDatabasePath(DATABASE_NAME);
			return database.exists();
		}
	}

	// / CONTRACT ITEMS BELOW
	/**
	 * Table contract
	 */
	public static final class FootStep implements BaseColumns {

		public static final String TABLE_NAME = "footStep";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.teacher.footStep";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.teacher.footStep";
		public static final String AUTHORITY = "com.garlario.teacher.provider.footStep";

		/**
		 * Holds the bean's Id; not null and unique in the schema.
		 */
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_CHILDID = "child_id";
		public static final String COLUMN_FOOTSTEP_TYPEID = "footstep_typeid";
		public static final String COLUMN_DATE_TIME = "date_time";
		public static final String COLUMN_PICTURETAKER_TYPEID = "picture_taker_type_id";
		public static final String COLUMN_PICTURETAKER_ID = "picture_taker_id";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_PICTURE = "picture";

		public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

		/**
		 * Orders by the record id, highest first; id is INTEGER, so the order is numeric: 10 comes
		 * before 9.
		 */
		public static final String DEFAULT_SORT_ORDER = COLUMN_ID + " desc";

		private static final String SCHEME = "content://";
		private static final String PATH_FOOTSTEPS = "/footSteps";
		private static final String PATH_FOOTSTEP_ID = "/footSteps/";

		/**
		 * For CONTENT_ID_URI_BASE with 7 appended, getPathSegments() gives footSteps and 7, so
		 * position 1 is the id 7.
		 */
		public static final int FOOTSTEP_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_FOOTSTEPS);
		/**
		 * Ends in a slash so a record id can be appended to form the single-row URI.
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_FOOTSTEP_ID);

		private FootStep() {
		}
	}

	/**
	 * Positions 5 and 6 list picture_taker_id before picture_taker_type_id, the reverse of the
	 * table order; cursor indices follow this array, not the table.
	 */
	public static final String[] FOOTSTEP_PROJECTION = { FootStep._ID, // 0
			FootStep.COLUMN_ID, // 1
			FootStep.COLUMN_CHILDID, // 2
			FootStep.COLUMN_FOOTSTEP_TYPEID, // 3
			FootStep.COLUMN_DATE_TIME, // 4
			FootStep.COLUMN_PICTURETAKER_ID, // 5
			FootStep.COLUMN_PICTURETAKER_TYPEID, // 6
			FootStep.COLUMN_DESCRIPTION, // 7
			FootStep.COLUMN_PICTURE, // 8
	};
	// 构建表
	private static final String COMMA_SEP = ",";
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";

	/**
	 * Only _id and id are INTEGER here; child_id, footstep_typeid and both picture taker columns
	 * are TEXT, so integers written to them are stored as text and compare as strings.
	 */
	private static final String SQL_CREATE_FOOTSTEPS = "CREATE TABLE "
			+ FootStep.TABLE_NAME
			+ " ("
			+ FootStep._ID + " INTEGER PRIMARY KEY" + COMMA_SEP + FootStep.COLUMN_ID
			+ INT_TYPE + " not null unique" + COMMA_SEP + FootStep.COLUMN_CHILDID
			+ TEXT_TYPE + COMMA_SEP + FootStep.COLUMN_FOOTSTEP_TYPEID + TEXT_TYPE
			+ COMMA_SEP + FootStep.COLUMN_DATE_TIME + TEXT_TYPE + COMMA_SEP
			+ FootStep.COLUMN_PICTURETAKER_TYPEID + TEXT_TYPE + COMMA_SEP
			+ FootStep.COLUMN_PICTURETAKER_ID + TEXT_TYPE + COMMA_SEP
			+ FootStep.COLUMN_DESCRIPTION + TEXT_TYPE + COMMA_SEP
			+ FootStep.COLUMN_PICTURE + TEXT_TYPE
			+ 
			")";

	/**
	 * IF EXISTS keeps the drop from failing when the table is absent.
	 */
	private static final String SQL_DELETE_FOOTSTEPS = "DROP TABLE IF EXISTS "
			+ FootStep.TABLE_NAME;

}

/*
 * Holds one homework record, with class, date, description, teacher and picture, as a serializable
 * bean, and defines its local SQLite store. HomeWorkDbHelper owns homeWork.db, creates the table
 * from SQL_CREATE_HOMEWORKS and, on any version change, drops it with SQL_DELETE_HOMEWORKS and
 * creates it again. The HomeWork contract names the table, columns and content URIs, and
 * HOMEWORK_PROJECTION fixes the cursor column order.
 */
package com.garlario.teacher.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

public class HomeWorkBean implements Serializable {
	
	/**
	 * Pinned to 1; the Date field is Serializable too, so the whole bean serializes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The record's own id, kept unique in column id; _id is the local row key.
	 */
	private Integer Id;
	// 班级id
	private Integer ClassId;
	// 日期
	private Date Date;
	// 家庭作业描述
	private String Description;
	// 教师id
	private Integer TeacherId;
	// 家庭作业图片
	private String Picture;

	public Integer getId() {
		return Id;
	}

	public void setId(Integer id) {
		Id = id;
	}

	public Integer getClassId() {
		return ClassId;
	}

	public void setClassId(Integer classId) {
		ClassId = classId;
	}

	/**
	 * Returns the stored Date itself, so a caller that changes it also changes this bean.
	 */
	public Date getDate() {
		return Date;
	}

	public void setDate(Date date) {
		Date = date;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public Integer getTeacherId() {
		return TeacherId;
	}

	public void setTeacherId(Integer teacherId) {
		TeacherId = teacherId;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}

	/**
	 * Creates or migrates homeWork.db on the first open call, not in the constructor.
	 */
	public static class HomeWorkDbHelper extends SQLiteOpenHelper {
		/**
		 * Changing this number makes the next open drop all stored homework rows and recreate the
		 * table.
		 */
		public static final int DATABASE_VERSION = 4;
		public static final String DATABASE_NAME = "homeWork.db";

		/**
		 * Used only by checkDatabase to locate the file.
		 */
		private Context mContext;

		public HomeWorkDbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs for a new file and again after each drop in onUpgrade.
			db.execSQL(SQL_CREATE_HOMEWORKS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This database is only a cache for online data, so its upgrade
			// policy is
			// to simply to discard the data and start over
			db.execSQL(SQL_DELETE_HOMEWORKS);
			// Recreates the table at once so the opened database always has it after a version
			// change.
			onCreate(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Overrides the default, which throws, so a lower version also wipes and rebuilds.
			onUpgrade(db, oldVersion, newVersion);
		}

		public Boolean checkDatabase() {
			// Only checks whether the file exists; false until an open call has created
			// homeWork.db.
			File database = mContext.getDatabasePath(DATABASE_NAME);
			return database.exists();
		}
	}

	// / CONTRACT ITEMS BELOW
	/**
	 * Table contract
	 */
	public static final class HomeWork implements BaseColumns {

		public static final String TABLE_NAME = "homeWork";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.teacher.homeWork";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.teacher.homeWork";
		public static final String AUTHORITY = "com.garlario.teacher.provider.homeWork";

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_CLASS_ID = "class_id";
		public static final String COLUMN_HW_DATE = "hw_date";
		public static final String COLUMN_DESCRIPTION = "descriptiom";
		public static final String COLUMN_TEACHER_ID = "teacher_id";
		public static final String COLUMN_PICTURE = "picture";

		public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

		/**
		 * id is INTEGER, so this sorts numerically with the highest id first: 10 before 9.
		 */
		public static final String DEFAULT_SORT_ORDER = COLUMN_ID + " desc";

		private static final String SCHEME = "content://";
		private static final String PATH_HOMEWORKS = "/homeWorks";
		private static final String PATH_HOMEWORK_ID = "/homeWorks/";

		/**
		 * For CONTENT_ID_URI_BASE with 5 appended, getPathSegments() gives homeWorks and 5, so
		 * position 1 is the id.
		 */
		public static final int HOMEWORK_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_HOMEWORKS);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_HOMEWORK_ID);

		private HomeWork() {
		}
	}

	/**
	 * Cursor indices follow this array when it is the projection; reordering it shifts every later
	 * index.
	 */
	public static final String[] HOMEWORK_PROJECTION = { HomeWork._ID, // 0
			HomeWork.COLUMN_ID, // 1
			HomeWork.COLUMN_CLASS_ID, // 2
			HomeWork.COLUMN_HW_DATE, // 3
			HomeWork.COLUMN_DESCRIPTION, // 4
			HomeWork.COLUMN_TEACHER_ID, // 5
			HomeWork.COLUMN_PICTURE, // 6
	};

	// 构建表
	private static final String COMMA_SEP = ",";
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";

	/**
	 * Only _id and id are INTEGER; class_id, hw_date and teacher_id are TEXT, so the Date must be
	 * turned into a string before storing and the integer ids are stored as text.
	 */
	private static final String SQL_CREATE_HOMEWORKS = "CREATE TABLE "
			+ HomeWork.TABLE_NAME + " ("
			+ HomeWork._ID + " INTEGER PRIMARY KEY" + COMMA_SEP
			+ HomeWork.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP
			+ HomeWork.COLUMN_CLASS_ID + TEXT_TYPE + COMMA_SEP
			+ HomeWork.COLUMN_HW_DATE + TEXT_TYPE + COMMA_SEP
			+ HomeWork.COLUMN_DESCRIPTION + TEXT_TYPE + COMMA_SEP
			+ HomeWork.COLUMN_TEACHER_ID + TEXT_TYPE + COMMA_SEP
			+ HomeWork.COLUMN_PICTURE + TEXT_TYPE
			+ 
			")";

	/**
	 * IF EXISTS lets onUpgrade run even when the table was never created.
	 */
	private static final String SQL_DELETE_HOMEWORKS = "DROP TABLE IF EXISTS "
			+ HomeWork.TABLE_NAME;

}

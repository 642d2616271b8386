/*
 * Holds one class record, with name, description and teacher id, as a serializable bean, and
 * defines its local SQLite store. GradeDbHelper owns grade.db, creating the table from
 * SQL_CREATE_GRADES and, on any version change, dropping it with SQL_DELETE_GRADES before creating
 * it again. The Grade contract gives the names those statements and callers share, and
 * GRADE_PROJECTION fixes cursor column positions 0 to 4.
 */
package com.garlario.teacher.bean;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.io.Serializable;

public class GradeBean implements Serializable {
	
	/**
	 * Pinned to 1 so serialized forms stay compatible across builds with the same fields.
	 */
	private static final long serialVersionUID = 1L;
	private Integer Id;
	// 班级名称
	private String Name;
	// 描述
	private String Description;
	// 教师id
	private Integer TeacherId;

	public Integer getId() {
		return Id;
	}

	public void setId(Integer id) {
		Id = id;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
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

	/**
	 * Creates or migrates grade.db on the first getReadableDatabase or getWritableDatabase call,
	 * not when constructed.
	 */
	public static class GradeDbHelper extends SQLiteOpenHelper {
		/**
		 * At 5, one above the other helpers; any device holding an older grade.db loses its rows
		 * on the next open.
		 */
		public static final int DATABASE_VERSION = 5;
		public static final String DATABASE_NAME = "grade.db";

		/**
		 * Needed only to resolve the file path in checkDatabase.
		 */
		private Context mContext;

		public GradeDbHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Builds the single grade table; also called by onUpgrade after the drop.
			db.execSQL(SQL_CREATE_GRADES);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// This database is only a cache for online data, so its upgrade
			// policy is
			// to simply to discard the data and start over

			db.execSQL(SQL_DELETE_GRADES);
			// Recreating right after the drop keeps the schema present once the upgrade returns.
			onCreate(db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// Overrides the default, which throws, so a downgrade also wipes and rebuilds.
			onUpgrade(db, oldVersion, newVersion);
		}

		public Boolean checkDatabase() {
			// Checks for the file only, and is false until an open call has created grade.db.
			File database = mContext.getDatabasePath(DATABASE_NAME);
			return database.exists();
		}
	}

	// / CONTRACT ITEMS BELOW
	/**
	 * Table contract
	 */
	public static final class Grade implements BaseColumns {

		public static final String TABLE_NAME = "grade";

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.teacher.grade";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.teacher.grade";
		public static final String AUTHORITY = "com.garlario.teacher.provider.grade";

		public static final String COLUMN_ID = "id";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_DESCRIPTION = "description";
		public static final String COLUMN_TEACHERID = "teacher_id";

		public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

		/**
		 * id is INTEGER, so ascending order is numeric: 9 before 10.
		 */
		public static final String DEFAULT_SORT_ORDER = COLUMN_ID + " ASC";

		private static final String SCHEME = "content://";
		private static final String PATH_GRADES = "/grades";
		private static final String PATH_GRADE_ID = "/grades/";

		/**
		 * For CONTENT_ID_URI_BASE with 3 appended the path segments are grades and 3, so position
		 * 1 is the id.
		 */
		public static final int GRADE_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_GRADES);
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_GRADE_ID);

		private Grade() {
		}
	}

	/**
	 * Cursor column indices follow this array when it is the projection; any change shifts later
	 * indices.
	 */
	public static final String[] GRADE_PROJECTION = { Grade._ID, // 0
			Grade.COLUMN_ID, // 1
			Grade.COLUMN_NAME, // 2
			Grade.COLUMN_DESCRIPTION, // 3
			Grade.COLUMN_TEACHERID, // 4
	};

	// 构建表
	private static final String COMMA_SEP = ",";
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";

	/**
	 * Gives _id INTEGER PRIMARY KEY, id INTEGER not null unique, name TEXT, description TEXT and
	 * teacher_id INTEGER, so a second row with an existing id is rejected.
	 */
	private static final String SQL_CREATE_GRADES = "CREATE TABLE "
			+ Grade.TABLE_NAME + " ("
			+ Grade._ID + " INTEGER PRIMARY KEY" + COMMA_SEP + Grade.COLUMN_ID
			+ INT_TYPE + " not null unique" + COMMA_SEP + Grade.COLUMN_NAME
			+ TEXT_TYPE + COMMA_SEP + Grade.COLUMN_DESCRIPTION + TEXT_TYPE
			+ COMMA_SEP + Grade.COLUMN_TEACHERID + INT_TYPE
			+ 
			")";

	/**
	 * IF EXISTS lets onUpgrade run even when no table exists yet.
	 */
	private static final String SQL_DELETE_GRADES = "DROP TABLE IF EXISTS "
			+ Grade.TABLE_NAME;

}

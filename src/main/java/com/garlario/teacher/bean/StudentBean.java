/*
 * Models a student both as a Serializable bean and as a row in the local student SQLite table,
 * with the nested Student contract giving table, column and URI names. Two time strings,
 * InTimeToday and OutTimeToday, feed getSignInStatus and getSignOutStatus, which reduce each to
 * one of the status constants. StudentDbHelper creates the table from SQL_CREATE_STUDENTS and
 * drops and recreates it on any version change, so every stored row is lost when DATABASE_VERSION
 * moves.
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

public class StudentBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Integer Id;
	private String Name;
	private Integer ClassId;
	private String Sex;
	private String Birthdate;
	private String Description;
	private String Picture;
	private String ClassName;
	private Integer GradeId;
	private Integer KinderId;
	/**
	 * Both time strings start null, which the status getters report as NoneSign until a value is
	 * set.
	 */
	private String OutTimeToday;
	private String InTimeToday;
	
	public StudentBean() {

	}
	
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
	public Integer getClassId() {
		return ClassId;
	}
	public void setClassId(Integer classId) {
		ClassId = classId;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getBirthdate() {
		return Birthdate;
	}
	public void setBirthdate(String birthdate) {
		Birthdate = birthdate;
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
	public String getClassName() {
		return ClassName;
	}
	public void setClassName(String className) {
		ClassName = className;
	}
	public Integer getGradeId() {
		return GradeId;
	}
	public void setGradeId(Integer gradeId) {
		GradeId = gradeId;
	}
	public Integer getKinderId() {
		return KinderId;
	}
	public void setKinderId(Integer kinderId) {
		KinderId = kinderId;
	}
	public String getOutTimeToday() {
		return OutTimeToday;
	}
	public void setOutTimeToday(String outTimeToday) {
		OutTimeToday = outTimeToday;
	}
	public String getInTimeToday() {
		return InTimeToday;
	}
	public void setInTimeToday(String inTimeToday) {
		InTimeToday = inTimeToday;
	}
	/**
	 * String values returned by the two status getters: sign-in yields NoneSign, InPatch or InKg,
	 * and sign-out yields NoneSign, OutPatch or OutKg.
	 */
	public static final String NoneSign = "none_sign";
	public static final String InPatch = "in_patch";
	public static final String InKg = "sign_in";
	public static final String OutPatch = "out_patch";
	public static final String OutKg = "sign_out"; 
	/**
	 * null gives NoneSign, "00:00:00" gives InPatch and "08:15:00" gives InKg; the match is exact
	 * string equality, so "" or "00:00" also count as InKg.
	 */
	public String getSignInStatus() {
		return InTimeToday == null? 
				NoneSign :
				(InTimeToday != null && "00:00:00".equals(InTimeToday))?
					InPatch :
					((InTimeToday != null && !"00:00:00".equals(InTimeToday))?
							InKg:NoneSign);
	}
	/**
	 * Same rules applied to OutTimeToday: null gives NoneSign, "00:00:00" gives OutPatch, and any
	 * other string, including "", gives OutKg.
	 */
	public String getSignOutStatus() {
		return OutTimeToday == null? 
				NoneSign :
				(OutTimeToday != null && "00:00:00".equals(OutTimeToday))?
						OutPatch :
					((OutTimeToday != null && !"00:00:00".equals(OutTimeToday))?
							OutKg:NoneSign);
	}
	// -- 数据库相关
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * The table puts in_kg and out_kg before kinder_id, ending "...grade_id INTEGER,in_kg
	 * TEXT,out_kg TEXT,kinder_id INTEGER)"; the unique id column makes a plain insert of a
	 * duplicate student id fail.
	 */
	private static final String SQL_CREATE_STUDENTS = "CREATE TABLE "+ Student.TABLE_NAME + " (" 
	    		+ Student._ID + " INTEGER PRIMARY KEY," 
	    		+ Student.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP 
	    		+ Student.COLUMN_NAME + TEXT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_CLASS_ID +	INT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_SEX + TEXT_TYPE+ COMMA_SEP 
	    		+ Student.COLUMN_BIRTHDATE + TEXT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_DESCRIPTION + TEXT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_PICTURE + TEXT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_CLASS_NAME + TEXT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_GRADE_ID +INT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_KINDER_IN_KG+TEXT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_KINDER_OUT_KG+TEXT_TYPE + COMMA_SEP 
	    		+ Student.COLUMN_KINDER_ID +INT_TYPE + 
	    ")"; 
	    
	/**
	 * Cursor indexes follow this array, not the table order: 10 is kinder_id, 11 in_kg and 12
	 * out_kg. The "class_id as class_id" entry keeps the cursor column named class_id.
	 */
	public static final String[] STUDENT_PROJECTION = new String[] { 
		Student._ID,
		Student.COLUMN_ID,
		Student.COLUMN_NAME,
		Student.COLUMN_CLASS_ID + " as " +Student.COLUMN_CLASS_ID,
		Student.COLUMN_SEX,
		Student.COLUMN_BIRTHDATE,
		Student.COLUMN_DESCRIPTION,
		Student.COLUMN_PICTURE,
		Student.COLUMN_CLASS_NAME,
		Student.COLUMN_GRADE_ID,
		Student.COLUMN_KINDER_ID,
		Student.COLUMN_KINDER_IN_KG,
		Student.COLUMN_KINDER_OUT_KG
		};
		 
	private static final String SQL_DELETE_STUDENTS = "DROP TABLE IF EXISTS "
			+ Student.TABLE_NAME;

	public static final class Student implements BaseColumns {
		// This class cannot be instantiated
		private Student() {
		}

		public static final String TABLE_NAME = "student";
		public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

		public static final String COLUMN_NAME = "student_name";//宝贝姓名
		public static final String COLUMN_ID = "id";//宝贝ID
		public static final String COLUMN_CLASS_ID = "class_id";//班级ID
		public static final String COLUMN_CLASS_NAME = "class_name";//班级
		public static final String COLUMN_SEX = "sex";//性别
		public static final String COLUMN_BIRTHDATE = "birthdate";//出生日期
		public static final String COLUMN_DESCRIPTION = "description";//备注
		public static final String COLUMN_PICTURE = "picture";//图片链接
		public static final String COLUMN_GRADE_ID = "grade_id";//年级ID
		public static final String COLUMN_KINDER_ID= "kinder_id";//幼儿园ID
		public static final String COLUMN_KINDER_IN_KG= "in_kg";//进园状态
		public static final String COLUMN_KINDER_OUT_KG= "out_kg";//出园状态
		
		/**
		 * Sorts by the student id column ascending rather than by SQLite's _id.
		 */
		public static final String DEFAULT_SORT_ORDER = Student.COLUMN_ID
				+ " ASC";
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.teacher.student";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.teacher.student";

		public static final String AUTHORITY = "com.garlario.teacher.provider.student";

		private static final String SCHEME = "content://";
		private static final String PATH_STUDENTS = "/students";
		private static final String PATH_STUDENT_ID = "/students/";

		public static final int STUDENT_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_STUDENTS);

		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_STUDENT_ID);

	}
	
	public static class StudentDbHelper extends SQLiteOpenHelper {
		public static final String DATABASE_NAME = "student.db";
		/**
		 * Changing this makes SQLiteOpenHelper call onUpgrade or onDowngrade, and both rebuild the
		 * table empty.
		 */
		public static final int DATABASE_VERSION = 4;
		private Context mContext;

		public StudentDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_STUDENTS);
		}

		/**
		 * Ignores both version numbers: the table is always dropped and recreated, discarding
		 * every stored student.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SQL_DELETE_STUDENTS);
			onCreate(db);
		}

		/**
		 * SQLiteOpenHelper's default onDowngrade throws, so a lower version is sent through
		 * onUpgrade and rebuilds the table.
		 */
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}
		/**
		 * Only tests that the database file exists in the app's database directory; it does not
		 * open it or check for the table.
		 */
		public Boolean checkDatabase() {
			File dbFile = mContext.getDatabasePath(DATABASE_NAME);
			return dbFile.exists();
		}
	}

	

}

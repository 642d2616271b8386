/*
 * Holds one student's activity counts (monthly sign-ins and semester photos, works, stars and
 * praise) and defines the local SQLite cache that stores them. The bean carries the values in
 * memory. StudentCount names the table, columns, content URIs and MIME types.
 * SQL_CREATE_STUDENTCOUNTS builds its DDL from those names, and StudentCountDbHelper runs that
 * DDL. Because the schema, the projection and the helper all read the same column constants,
 * renaming a column in StudentCount changes all three together. An existing database file keeps
 * its old schema until DATABASE_VERSION changes.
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

public class StudentCountBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer Id;
    private String Name;
    private Integer ClassId;
    /**
     * The five counters start at 0 rather than null, so a bean filled from a source that omits a
     * count still reports zero. A getter returns null only after an explicit setter call with
     * null.
     */
    private Integer SignInCountThisMonth = 0; //本月签到次数
    private Integer PhotoCountThisSemester = 0; //本学期照片数量
    private Integer WorksCountThisSemester = 0; //本学期作品数量
    private Integer StarCountThisSemester = 0; //本学期小红花数量
    private Integer PraiseCountThisSemester = 0; //本学期好行为数量
    /**
     * The type fragments carry a leading space so they can be appended straight after a column
     * name; for example, "sign_count" + INT_TYPE gives "sign_count INTEGER".
     */
    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";

	public Integer getId() {
		return Id;
	}
	
	public void setId(Integer id) {
		this.Id = id;
	}

	public String getName() {
		return Name;
	}
	
	public void setName(String name) {
		this.Name = name;
	}

	public Integer getClassId() {
		return ClassId;
	}
	
	public void setClassId(Integer classId) {
		this.ClassId = classId;
	}
	
	public Integer getSignInCountThisMonth() {
		return SignInCountThisMonth;
	}
	
	public void setSignInCountThisMonth(Integer signInCountThisMonth) {
		this.SignInCountThisMonth = signInCountThisMonth;
	}
	
	public Integer getPhotoCountThisSemester() {
		return PhotoCountThisSemester;
	}
	
	public void setPhotoCountThisSemester(Integer photoCountThisSemester) {
		this.PhotoCountThisSemester = photoCountThisSemester;
	}
	
	public Integer getWorksCountThisSemester() {
		return WorksCountThisSemester;
	}
	
	public void setWorksCountThisSemester(Integer worksCountThisSemester) {
		this.WorksCountThisSemester = worksCountThisSemester;
	}
	
	public Integer getStarCountThisSemester() {
		return StarCountThisSemester;
	}
	
	public void setStarCountThisSemester(Integer starCountThisSemester) {
		this.StarCountThisSemester = starCountThisSemester;
	}
	
	public Integer getPraiseCountThisSemester() {
		return PraiseCountThisSemester;
	}
	
	public void setPraiseCountThisSemester(Integer praiseCountThisSemester) {
		this.PraiseCountThisSemester = praiseCountThisSemester;
	}
	
	
	/**
	 * Set SQLite constants for studentcount
	 */
    private static final String SQL_CREATE_STUDENTCOUNTS =
        "CREATE TABLE " + StudentCount.TABLE_NAME + " (" +
        StudentCount._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
        StudentCount.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP +
        StudentCount.COLUMN_NAME + TEXT_TYPE + COMMA_SEP +
        StudentCount.COLUMN_CLASS_ID + INT_TYPE + COMMA_SEP +
        StudentCount.COLUMN_SIGN_COUNT + INT_TYPE + COMMA_SEP +
        StudentCount.COLUMN_PHOTO_COUNT + INT_TYPE + COMMA_SEP +
        StudentCount.COLUMN_WORK_COUNT + INT_TYPE + COMMA_SEP +
        StudentCount.COLUMN_STAR_COUNT + INT_TYPE + COMMA_SEP +
        StudentCount.COLUMN_PRAISE_COUNT + INT_TYPE +
        ")";
    /**
     * Used by onUpgrade to clear the cache; IF EXISTS lets it run even when the table was never
     * created.
     */
    private static final String SQL_DELETE_STUDENTCOUNTS =
        "DROP TABLE IF EXISTS " + StudentCount.TABLE_NAME;
    /**
     * StudentCount database provider
     */
	public static class StudentCountDbHelper extends SQLiteOpenHelper {
		// If you change the database schema, you must increment the database version
	    public static final int DATABASE_VERSION = 4;
	    public static final String DATABASE_NAME = "student_count.db";
	    
	    /**
	     * Kept so checkDatabase can resolve the database file path.
	     */
	    private Context mContext;
		
        public StudentCountDbHelper(Context context) {
            // SQLiteOpenHelper compares this version with the one stored in the file. A fresh file
            // triggers onCreate, a lower stored version triggers onUpgrade, and a higher one
            // triggers onDowngrade.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(StudentCountBean.SQL_CREATE_STUDENTCOUNTS);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This databases only cache studentCounts from server
            // If the database is upgraded, then destroy the local cache and rebuild

        	db.execSQL(StudentCountBean.SQL_DELETE_STUDENTCOUNTS);
            // The drop must come first, because onCreate issues a plain CREATE TABLE, which fails
            // if the table still exists. Every cached row is lost, so the cache stays empty until
            // it is refilled.
            onCreate(db);
        }
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Routing downgrades to the same drop-and-rebuild avoids SQLiteOpenHelper's default
            // downgrade behaviour, which throws.
            onUpgrade(db, oldVersion, newVersion);
        }
        public Boolean checkDatabase(){
        	// getDatabasePath only builds the path and does not open or create anything. This
        	// reports whether the file is on disk without side effects.
        	File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        	return dbFile.exists();
        }
	}
	/**
	 * StudentCount database table and columns
	 */
	public static final class StudentCount implements BaseColumns {
        // This class cannot be instantiated
    	private StudentCount() {}

    	public static final String AUTHORITY = "com.garlario.teacher.provider.studentCount";
    	private static final String SCHEME = "content://";
        private static final String PATH_STUDENTCOUNTS = "/studentCounts";
        private static final String PATH_STUDENTCOUNT_ID = "/studentCounts/";
        /**
         * Index into Uri.getPathSegments() for an item URI. A path of /studentCounts/42 has the
         * segments ["studentCounts", "42"], so position 1 yields "42".
         */
        public static final int STUDENTCOUNT_ID_PATH_POSITION = 1;
        
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
        		+ PATH_STUDENTCOUNTS);
        /**
         * The trailing slash lets callers append a row id to form an item URI.
         */
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
                + AUTHORITY + PATH_STUDENTCOUNT_ID);
        /**
         * Expands to vnd.android.cursor.dir/vnd.teacher.studentCount for result sets;
         * CONTENT_ITEM_TYPE uses the cursor.item prefix for a single row.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.teacher.studentCount";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.teacher.studentCount";
        public static final String DEFAULT_SORT_ORDER = "id ASC";
        public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";
        public static final String TABLE_NAME = "studentcount";
        
        public static final String COLUMN_ID = "id";
    	public static final String COLUMN_NAME = "student_name";
    	public static final String COLUMN_CLASS_ID = "class_id";
    	public static final String COLUMN_SIGN_COUNT = "sign_count";
    	public static final String COLUMN_PHOTO_COUNT = "photo_count";
    	public static final String COLUMN_WORK_COUNT = "work_count";
    	public static final String COLUMN_STAR_COUNT = "star_count";
    	public static final String COLUMN_PRAISE_COUNT = "praise_count";
    }
    
    /**
     * Column list for queries, in table order. The class id entry aliases the column to its own
     * name, so the cursor column is still named class_id.
     */
    public static final String[] STUDENTCOUNT_PROJECTION = new String[] {
        StudentCount._ID,
        StudentCount.COLUMN_ID,
        StudentCount.COLUMN_NAME,
        StudentCount.COLUMN_CLASS_ID + " as "+ StudentCount.COLUMN_CLASS_ID,
        StudentCount.COLUMN_SIGN_COUNT,
        StudentCount.COLUMN_PHOTO_COUNT,
        StudentCount.COLUMN_WORK_COUNT,
        StudentCount.COLUMN_STAR_COUNT,
        StudentCount.COLUMN_PRAISE_COUNT
    };
}

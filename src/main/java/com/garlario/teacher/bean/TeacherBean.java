/*
 * Holds a teacher's profile, grade and class, and list of class-and-role entries, and defines the
 * local SQLite cache for teachers. Teacher supplies the table, column, URI and MIME-type names.
 * SQL_CREATE_TEACHERS assembles the DDL from them, and TeacherDbHelper executes it, dropping and
 * rebuilding the table whenever the stored database version differs from DATABASE_VERSION. isRole
 * is the one method with logic: it decides from the role list whether the teacher may act on a
 * given class. TEACHER_PROJECTION lists the same columns in table order, so adding a column means
 * updating the field, the DDL, the constants and the projection together.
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

public class TeacherBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer Id;
	private Integer KindergartenId;
	private String Name;
	private String WorkPhone;
	private String CellPhone;
	private String Email;
	private String Description;
	/**
	 * Primitive boolean, so it defaults to false and can never be null, unlike the boxed id
	 * fields.
	 */
	private boolean Active;
	private String Picture;
	private Integer GradeId;
	private String GradeName;
	private Integer ClassId;
	private String ClassName;
	/**
	 * The teacher's class-and-role entries, which isRole walks.
	 */
	private ArrayList<MyClassAndRoleBean> MyClassAndRole;
	private static final String COMMA_SEP = ",";
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
    
	public Integer getId() {
		return Id;
	}
	
	public void setId(Integer id) {
		this.Id = id;
	}
	
	public Integer getKindergartenId() {
		return KindergartenId;
	}
	
	public void setKindergartenId(Integer kindergartenId) {
		this.KindergartenId = kindergartenId;
	}
	
	public String getName() {
		return Name;
	}
	
	public void setName(String name) {
		this.Name = name;
	}
		
	public String getWorkPhone() {
		return WorkPhone;
	}
	
	public void setWorkPhone(String workPhone) {
		this.WorkPhone = workPhone;
	}
	
	public String getCellPhone() {
		return CellPhone;
	}
	
	public void setCellPhone(String cellPhone) {
		this.CellPhone = cellPhone;
	}
	
	public String getEmail() {
		return Email;
	}
	
	public void setEmail(String email) {
		this.Email = email;
	}
	
	public String getDescription() {
		return Description;
	}
	
	public void setDescription(String description) {
		this.Description = description;
	}
	
	public boolean getActive() {
		return Active;
	}
	
	public void setActive(boolean active) {
		this.Active = active;
	}
	
	public String getPicture() {
		return Picture;
	}
	
	public void setPicture(String picture) {
		this.Picture = picture;
	}
	
	public Integer getGradeId() {
		return GradeId;
	}
	
	public void setGradeId(Integer gradeId) {
		this.GradeId = gradeId;
	}
	
	public String getGradeName() {
		return GradeName;
	}
	
	public void setGradeName(String gradeName) {
		this.GradeName = gradeName;
	}

	public Integer getClassId() {
		return ClassId;
	}
	
	public void setClassId(Integer classId) {
		this.ClassId = classId;
	}
	
	public String getClassName() {
		return ClassName;
	}
	
	public void setClassName(String className) {
		this.ClassName = className;
	}
	
	public ArrayList<MyClassAndRoleBean> getMyClassAndRole() {
		return MyClassAndRole;
	}
	
	public void setMyClassAndRole(ArrayList<MyClassAndRoleBean> myClassAndRole) {
		this.MyClassAndRole = myClassAndRole;
	}
	
	/**
	 * Returns true as soon as any entry either has one of three fixed role names, which grant
	 * access regardless of class, or has a class id equal to classid. Otherwise it returns false,
	 * including for an empty list. Both the list and each role name are dereferenced directly, so
	 * they must be non-null. Example: entries for classes 3 and 5 with other role names give true
	 * for 5 and false for 7.
	 */
	public boolean isRole(int classid) {
		for (MyClassAndRoleBean c : this.getMyClassAndRole()) {
			if (c.getTeacherRoleName().equals("园长")
				|| c.getTeacherRoleName().equals("副园长")
				|| c.getTeacherRoleName().equals("系统管理员")
				|| c.getClassId() == classid)
				return true;
		}
		return false;
	}

	/**
	 * Set SQLite constants for teacher
	 */
    private static final String SQL_CREATE_TEACHERS =
        "CREATE TABLE " + Teacher.TABLE_NAME + " (" +
        Teacher._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
        Teacher.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP +
        Teacher.COLUMN_KINDERGARTENID + INT_TYPE + COMMA_SEP +
        Teacher.COLUMN_NAME + TEXT_TYPE + COMMA_SEP +
        Teacher.COLUMN_WORK_PHONE + TEXT_TYPE + COMMA_SEP +
        Teacher.COLUMN_CELL_PHONE + TEXT_TYPE + COMMA_SEP +
        Teacher.COLUMN_EMAIL + TEXT_TYPE + COMMA_SEP +
        Teacher.COLUMN_DESCRIPTION + TEXT_TYPE + COMMA_SEP +
        Teacher.COLUMN_ACTIVE + INT_TYPE + COMMA_SEP +
        Teacher.COLUMN_PICTURE + TEXT_TYPE + COMMA_SEP +
        Teacher.COLUMN_GRADEID + INT_TYPE + COMMA_SEP +
        Teacher.COLUMN_GRADENAME + TEXT_TYPE + COMMA_SEP +
        Teacher.COLUMN_CLASSID + INT_TYPE + COMMA_SEP +
        Teacher.COLUMN_CLASSNAME + TEXT_TYPE + COMMA_SEP +
        Teacher.COLUMN_MYCLASSANDROLE + TEXT_TYPE +
        ")";
    /**
     * Used by onUpgrade to clear the cache; IF EXISTS keeps it from failing on a missing table.
     */
    private static final String SQL_DELETE_TEACHERS =
        "DROP TABLE IF EXISTS " + Teacher.TABLE_NAME;
    /**
     * Teacher database provider
     */
	public static class TeacherDbHelper extends SQLiteOpenHelper {
		// If you change the database schema, you must increment the database version
	    public static final int DATABASE_VERSION = 4;
	    public static final String DATABASE_NAME = "teacher.db";
	    
	    private Context mContext;
		
        public TeacherDbHelper(Context context) {
            // A version different from the one stored in teacher.db makes SQLiteOpenHelper call
            // onUpgrade or onDowngrade on the next open; a missing file triggers onCreate.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TeacherBean.SQL_CREATE_TEACHERS);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This databases only cache teachers from server
            // If the database is upgraded, then destroy the local cache and rebuild

        	db.execSQL(TeacherBean.SQL_DELETE_TEACHERS);
            // Recreate only after the drop, since the CREATE TABLE statement has no IF NOT EXISTS
            // clause. All cached teachers are discarded.
            onCreate(db);
        }
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Overridden because SQLiteOpenHelper throws on downgrade by default; here a downgrade
            // also just rebuilds an empty table.
            onUpgrade(db, oldVersion, newVersion);
        }
        public Boolean checkDatabase(){
        	// Tests for the file without opening it, so calling this does not create the database.
        	File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        	return dbFile.exists();
        }
	}
	/**
	 * Teacher database table and columns
	 */
	public static final class Teacher implements BaseColumns {
        // This class cannot be instantiated
    	private Teacher() {}

    	public static final String AUTHORITY = "com.garlario.teacher.provider.teacher";
    	private static final String SCHEME = "content://";
        private static final String PATH_TEACHERS = "/teachers";
        private static final String PATH_TEACHER_ID = "/teachers/";
        /**
         * Path-segment index of the row id in an item URI. A path of /teachers/17 splits into
         * ["teachers", "17"], so segment 1 is "17".
         */
        public static final int TEACHER_ID_PATH_POSITION = 1;
        
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
        		+ PATH_TEACHERS);
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
                + AUTHORITY + PATH_TEACHER_ID);
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.teacher.teacher";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.teacher.teacher";
        /**
         * Highest server id first.
         */
        public static final String DEFAULT_SORT_ORDER = "id DESC";
        public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";
        public static final String TABLE_NAME = "teacher";
        
        public static final String COLUMN_ID = "id";
    	public static final String COLUMN_KINDERGARTENID = "kg_id";
    	public static final String COLUMN_NAME = "name";
    	public static final String COLUMN_WORK_PHONE = "work_phone";
    	public static final String COLUMN_CELL_PHONE = "cell_phone";
    	public static final String COLUMN_EMAIL = "email";
    	public static final String COLUMN_DESCRIPTION = "description";
    	/**
    	 * Active is stored as an INTEGER column because SQLite has no boolean type.
    	 */
    	public static final String COLUMN_ACTIVE = "active";
    	public static final String COLUMN_PICTURE = "picture";
    	public static final String COLUMN_GRADEID = "grade_id";
    	public static final String COLUMN_GRADENAME = "grade_name";
    	public static final String COLUMN_CLASSID = "class_id";
    	public static final String COLUMN_CLASSNAME = "class_name";
    	/**
    	 * Stored as one TEXT column, so the role list has to be written and read back as a single
    	 * string.
    	 */
    	public static final String COLUMN_MYCLASSANDROLE = "myclass_androle";
    }
    public static final Integer ROLE_HEADMASTER = 4;
    /**
     * Query column list in the same order as the CREATE TABLE statement, headed by the local _ID
     * row key and then the server id.
     */
    public static final String[] TEACHER_PROJECTION = new String[] {
        Teacher._ID,
        Teacher.COLUMN_ID,
        Teacher.COLUMN_KINDERGARTENID,
        Teacher.COLUMN_NAME,
        Teacher.COLUMN_WORK_PHONE,
        Teacher.COLUMN_CELL_PHONE,
        Teacher.COLUMN_EMAIL,
        Teacher.COLUMN_DESCRIPTION,
        Teacher.COLUMN_ACTIVE,
        Teacher.COLUMN_PICTURE,
        Teacher.COLUMN_GRADEID,
        Teacher.COLUMN_GRADENAME,
        Teacher.COLUMN_CLASSID,
        Teacher.COLUMN_CLASSNAME,
        Teacher.COLUMN_MYCLASSANDROLE
    };
}

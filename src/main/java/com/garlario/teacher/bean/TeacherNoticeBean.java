/*
 * Holds one notice sent to teachers (title, body, sender, send time, kindergarten and broadcast
 * flag) and defines its local SQLite cache. TeacherNotice names the table, columns, content URIs
 * and MIME types. SQL_CREATE_TEACHERNOTICES builds the DDL from those names, and
 * TeacherNoticeDbHelper executes it, discarding and rebuilding the table when the stored version
 * differs. TEACHERNOTICE_PROJECTION queries every column in table order.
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

public class TeacherNoticeBean implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Exposed through getId and setId despite the upper-case field name.
	 */
	private Integer ID;
    private String Title;
    private String Detail;
    private Integer SenderId;
    private String SendTime;
    private Integer KindergartenId;
    private String SenderName;
    /**
     * Boxed, so it is null until set, and unboxing it before then throws.
     */
    private Boolean IsBroadcast;
    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";

	public Integer getId() {
		return ID;
	}
	
	public void setId(Integer id) {
		this.ID = id;
	}
	
	public String getTitle() {
		return Title;
	}
	
	public void setTitle(String title) {
		this.Title = title;
	}
	
	public String getDetail() {
		return Detail;
	}
	
	public void setDetail(String detail) {
		this.Detail = detail;
	}
	
	public Integer getSenderId() {
		return SenderId;
	}
	
	public void setSenderId(Integer senderId) {
		this.SenderId = senderId;
	}
	
	public String getSendTime() {
		return SendTime;
	}
	
	public void setSendTime(String sendTime) {
		this.SendTime = sendTime;
	}
	
	public Integer getKindergartenId() {
		return KindergartenId;
	}
	
	public void setKindergartenId(Integer kindergartenId) {
		this.KindergartenId = kindergartenId;
	}
	
	public Boolean getIsBroadcast() {
		return IsBroadcast;
	}
	
	public void setIsBroadcast(Boolean isBroadcast) {
		this.IsBroadcast = isBroadcast;
	}
	
	public String getSenderName() {
		return SenderName;
	}
	
	public void setSenderName(String senderName) {
		this.SenderName = senderName;
	}
	/**
	 * Set SQLite constants for teacherNotice
	 */
    private static final String SQL_CREATE_TEACHERNOTICES =
        "CREATE TABLE " + TeacherNotice.TABLE_NAME + " (" +
        TeacherNotice._ID + " INTEGER PRIMARY KEY" + COMMA_SEP +
        TeacherNotice.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP +
        TeacherNotice.COLUMN_TITLE + TEXT_TYPE + COMMA_SEP +
        TeacherNotice.COLUMN_DETAIL + TEXT_TYPE + COMMA_SEP +
        TeacherNotice.COLUMN_SENDER_ID + TEXT_TYPE + COMMA_SEP +
        TeacherNotice.COLUMN_SENDER_TIME + INT_TYPE + COMMA_SEP +
        TeacherNotice.COLUMN_KINDERGARTENID + INT_TYPE + COMMA_SEP +
        TeacherNotice.COLUMN_SENDER_NAME + TEXT_TYPE + COMMA_SEP +
        TeacherNotice.COLUMN_IS_BROADCAST + INT_TYPE +
        ")";
    /**
     * Drops the cached notices; IF EXISTS lets the statement succeed on a database where the table
     * is absent.
     */
    private static final String SQL_DELETE_TEACHERNOTICES =
        "DROP TABLE IF EXISTS " + TeacherNotice.TABLE_NAME;
    /**
     * TeacherNotice database provider
     */
	public static class TeacherNoticeDbHelper extends SQLiteOpenHelper {
		// If you change the database schema, you must increment the database version
	    public static final int DATABASE_VERSION = 4;
	    public static final String DATABASE_NAME = "teachernotice.db";
	    
	    private Context mContext;
		
        public TeacherNoticeDbHelper(Context context) {
            // Raising or lowering DATABASE_VERSION wipes every cached notice on the next open,
            // because both version-change callbacks drop the table.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TeacherNoticeBean.SQL_CREATE_TEACHERNOTICES);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // This databases only cache teacherNotices from server
            // If the database is upgraded, then destroy the local cache and rebuild

        	db.execSQL(TeacherNoticeBean.SQL_DELETE_TEACHERNOTICES);
            // Order matters: the CREATE TABLE has no IF NOT EXISTS clause, so it only succeeds
            // after the drop above.
            onCreate(db);
        }
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Treats a downgrade like an upgrade instead of letting SQLiteOpenHelper throw, so a
            // database with a newer stored version still opens, with an empty table.
            onUpgrade(db, oldVersion, newVersion);
        }
        public Boolean checkDatabase(){
        	// Only checks for the file; it neither opens nor creates the database, so the result
        	// reflects whether the file is currently on disk.
        	File dbFile = mContext.getDatabasePath(DATABASE_NAME);
        	return dbFile.exists();
        }
	}
	/**
	 * TeacherNotice database table and columns
	 */
	public static final class TeacherNotice implements BaseColumns {
        // This class cannot be instantiated
    	private TeacherNotice() {}

    	public static final String AUTHORITY = "com.garlario.teacher.provider.teachernotice";
    	private static final String SCHEME = "content://";
        private static final String PATH_TEACHERNOTICES = "/teachernotices";
        private static final String PATH_TEACHERNOTICE_ID = "/teachernotices/";
        /**
         * Segment index of the id in an item URI. A path of /teachernotices/9 yields the segments
         * ["teachernotices", "9"], so index 1 is "9".
         */
        public static final int TEACHERNOTICE_ID_PATH_POSITION = 1;
        
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
        		+ PATH_TEACHERNOTICES);
        /**
         * Base for single-row URIs; appending a notice id after the trailing slash gives an item
         * URI.
         */
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
                + AUTHORITY + PATH_TEACHERNOTICE_ID);
        /**
         * Becomes vnd.android.cursor.dir/vnd.teacher.teachernotice; the item type uses the same
         * suffix after vnd.android.cursor.item.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.teacher.teachernotice";
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.teacher.teachernotice";
        /**
         * SQLite matches column names without regard to case, so this sorts by the id column,
         * highest server id first.
         */
        public static final String DEFAULT_SORT_ORDER = "ID DESC";
        public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";
        public static final String TABLE_NAME = "teachernotice";
        
        /**
         * Server-side notice id, declared not null unique in the table, unlike the _ID row key
         * that SQLite assigns.
         */
        public static final String COLUMN_ID = "id";
    	public static final String COLUMN_TITLE = "title";
    	public static final String COLUMN_DETAIL = "detail";
    	public static final String COLUMN_SENDER_ID = "sender_id";
    	public static final String COLUMN_SENDER_TIME = "sender_time";
    	public static final String COLUMN_KINDERGARTENID = "kindergarten_id";
    	public static final String COLUMN_SENDER_NAME = "sender_name";
    	public static final String COLUMN_IS_BROADCAST = "is_broadcast";
    }
    
    public static final String[] TEACHERNOTICE_PROJECTION = new String[] {
        TeacherNotice._ID,
        TeacherNotice.COLUMN_ID,
        TeacherNotice.COLUMN_TITLE,
        TeacherNotice.COLUMN_DETAIL,
        TeacherNotice.COLUMN_SENDER_ID,
        TeacherNotice.COLUMN_SENDER_TIME,
        TeacherNotice.COLUMN_KINDERGARTENID,
        TeacherNotice.COLUMN_SENDER_NAME,
        TeacherNotice.COLUMN_IS_BROADCAST
    };
}

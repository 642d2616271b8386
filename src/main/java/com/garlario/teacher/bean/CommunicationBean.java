/*
 * Carries one message record, with guardian, teacher, reply and child fields, between the network
 * layer and a local SQLite cache in communication.db. The static SQL strings and
 * CommunicationDbHelper create and reset the communication table, and the nested Communication
 * contract names the table, columns, content URIs and MIME types. The bean's ChildId is stored in
 * the column chid_id and ClassID in classid. Several numeric and Boolean fields sit in TEXT
 * columns, where SQLite's TEXT affinity keeps them as text.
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

/**
 * Accessors are plain pass-throughs, and the Integer and Boolean wrappers allow null for any
 * field.
 */
public class CommunicationBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer Id;
	private Integer GuardianId;
	private String Message;
	private String MessageTimestamp;
	private Integer TeacherId;
	private Boolean TeacherReplied;
	private String ReplyTimestamp;
	private Integer ChildId;
	private String Name;
	private String Picture;
	private Integer ClassID;
	
	public Integer getId() {
		return Id;
	}
	public void setId(Integer id) {
		Id = id;
	}
	public Integer getGuardianId() {
		return GuardianId;
	}
	public void setGuardianId(Integer guardianId) {
		GuardianId = guardianId;
	}
	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		Message = message;
	}
	public String getMessageTimestamp() {
		return MessageTimestamp;
	}
	public void setMessageTimestamp(String messageTimestamp) {
		MessageTimestamp = messageTimestamp;
	}
	public Integer getTeacherId() {
		return TeacherId;
	}
	public void setTeacherId(Integer teacherId) {
		TeacherId = teacherId;
	}
	public Boolean getTeacherReplied() {
		return TeacherReplied;
	}
	public void setTeacherReplied(Boolean teacherReplied) {
		TeacherReplied = teacherReplied;
	}
	public String getReplyTimestamp() {
		return ReplyTimestamp;
	}
	public void setReplyTimestamp(String replyTimestamp) {
		ReplyTimestamp = replyTimestamp;
	}
	public Integer getChildId() {
		return ChildId;
	}
	public void setChildId(Integer childId) {
		ChildId = childId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getPicture() {
		return Picture;
	}
	public void setPicture(String picture) {
		Picture = picture;
	}
	
	public Integer getClassID() {
		return ClassID;
	}
	public void setClassID(Integer classID) {
		ClassID = classID;
	}
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * GuardianId, TeacherId, TeacherReplied and ChildId go in TEXT columns, so a number written
	 * there is stored as text, for example 12 as '12'. ClassID, _ID and id are the INTEGER
	 * columns. COMMUNICATION_PROJECTION lists chid_id before name, unlike this statement, so
	 * cursor indexes follow the projection order, not the table order.
	 */
	private static final String SQL_CREATE_COMMUNICATIONS =
	    "CREATE TABLE "
	    +Communication.TABLE_NAME
	    +" ("
	    +Communication._ID + INT_TYPE + " PRIMARY KEY"+COMMA_SEP
	    +Communication.COLUMN_ID+INT_TYPE+" not null unique"+COMMA_SEP
	    +Communication.COLUMN_GUARDIAN_ID+TEXT_TYPE+COMMA_SEP
	    +Communication.COLUMN_MESSAGE+TEXT_TYPE+COMMA_SEP
	    +Communication.COLUMN_MESSAGE_TIME_STAMP+TEXT_TYPE+COMMA_SEP
	    +Communication.COLUMN_TEACHER_ID+TEXT_TYPE+COMMA_SEP
	    +Communication.COLUMN_TEACHER_REPLIED+TEXT_TYPE+COMMA_SEP
	    +Communication.COLUMN_REPLY_TIME_STAMP+TEXT_TYPE+COMMA_SEP
	    +Communication.COLUMN_NAME+TEXT_TYPE+COMMA_SEP
	    +Communication.COLUMN_PICTURE+TEXT_TYPE+COMMA_SEP
	    +Communication.COLUMN_ClassID+INT_TYPE+COMMA_SEP
	    +Communication.COLUMN_CHID_ID+TEXT_TYPE
	    +")";
	 
	/**
	 * Run by onUpgrade just before the table is recreated.
	 */
	private static final String SQL_DELETE_COMMUNICATIONS =
	    "DROP TABLE IF EXISTS " + Communication.TABLE_NAME;

	/**
	 * A projection of all columns in the communications table.
	 */
	public static final String[] COMMUNICATION_PROJECTION = new String[] {
	    Communication._ID, 
	    Communication.COLUMN_ID,
	    Communication.COLUMN_GUARDIAN_ID,
	    Communication.COLUMN_MESSAGE,	      
	    Communication.COLUMN_MESSAGE_TIME_STAMP,
	    Communication.COLUMN_TEACHER_ID,
	    Communication.COLUMN_TEACHER_REPLIED,
	    Communication.COLUMN_REPLY_TIME_STAMP,
	    Communication.COLUMN_CHID_ID,
	    Communication.COLUMN_NAME,
	    Communication.COLUMN_PICTURE,
	    Communication.COLUMN_ClassID,
	};
	 
	/**
	 * Opens communication.db at version 6. A first open runs onCreate, and a different stored
	 * version runs onUpgrade or onDowngrade.
	 */
	public static class CommunicationDbHelper extends SQLiteOpenHelper {
	    // If you change the database schema, you must increment the database version.
	    public static final int DATABASE_VERSION = 6;
	    public static final String DATABASE_NAME = "communication.db";
	    
	    /**
	     * Kept so checkDatabase can resolve the database file path.
	     */
	    private Context mContext;
	 
	    public CommunicationDbHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        mContext = context;
	    }
	    public void onCreate(SQLiteDatabase db) {
	        db.execSQL(SQL_CREATE_COMMUNICATIONS);
	    }
	    /**
	     * Any version change drops the table and recreates it empty, so all cached messages are
	     * lost. DATABASE_VERSION must be raised after a schema edit for this to run.
	     */
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Discard the stored data and start over
	        db.execSQL(SQL_DELETE_COMMUNICATIONS);
	        onCreate(db);
	    }
	    /**
	     * Routes downgrades through the same rebuild; SQLiteOpenHelper's default onDowngrade
	     * throws.
	     */
	    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        onUpgrade(db, oldVersion, newVersion);
	    }
	    
	    /**
	     * True when the database file exists on disk; it does not open it or check the table.
	     */
	    public Boolean checkDatabase() {
	    	File file = mContext.getDatabasePath(DATABASE_NAME);  
	    	return file.exists();
	    }

	}
	 
	public static final class Communication implements BaseColumns {
	  private Communication() {}
	  public static final String AUTHORITY = "com.garlario.teacher.provider.communication";
	  public static final String SQL_INSERT_OR_REPLACE =  "__sql_insert_or_replace__";
	  
	  private static final String SCHEME = "content://";
	  /**
	   * Directory path; CONTENT_URI ends here with no trailing slash.
	   */
	  private static final String PATH_COMMUNICATIONS = "/communications";
	  private static final String PATH_COMMUNICATION_ID = "/communications/";
	  
	  public static final int COMMUNICATION_ID_PATH_POSITION = 1;

	  /**
	   * the content:// style URL for this table
	   */
	  public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_COMMUNICATIONS);
	  
	  /**
	   * The trailing slash lets an id be appended, giving .../communications/15.
	   */
	  public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY+ PATH_COMMUNICATION_ID);
	  /**
	   * The MIME type of {@link #CONTENT_URI} providing a directory of communications.
	   */
	  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.teacher.communication";
	  /**
	   * The MIME type of a {@link #CONTENT_URI} sub-directory of a single communication.
	   */
	  public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.teacher.communication";
	  public static final String TABLE_NAME = "communication";
	  
	  public static final String COLUMN_ID = "id";
	  public static final String COLUMN_GUARDIAN_ID = "guardian_id";
	  public static final String COLUMN_MESSAGE = "message";
	  public static final String COLUMN_MESSAGE_TIME_STAMP = "message_time_stamp";
	  public static final String COLUMN_TEACHER_ID = "teacher_id";
	  public static final String COLUMN_TEACHER_REPLIED = "teacher_replied";
	  public static final String COLUMN_REPLY_TIME_STAMP = "reply_time_stamp";
	  /**
	   * Column for the bean's ChildId; the stored name is chid_id.
	   */
	  public static final String COLUMN_CHID_ID = "chid_id";
	  public static final String COLUMN_NAME = "name";
	  public static final String COLUMN_PICTURE = "picture";
	  /**
	   * Column for ClassID, which is INTEGER, unlike the other non-key value columns, which are
	   * TEXT.
	   */
	  public static final String COLUMN_ClassID = "classid";
	  
	  /**
	   * Sorts by the INTEGER id column in descending order, so the order is numeric, for example
	   * 120 before 95.
	   */
	  public static final String DEFAULT_SORT_ORDER = "id desc";
	}
	 
	
}

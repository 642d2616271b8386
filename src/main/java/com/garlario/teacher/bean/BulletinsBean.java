/*
 * Carries one bulletin between the network layer and a local SQLite cache in bulletins.db. The
 * bean holds the fields, the static SQL strings and BulletinsDbHelper create and reset the
 * bulletins table, and the nested Bulletins contract names the table, columns, content URIs and
 * MIME types. Several column names differ from the bean field they hold: ClassId goes in approved,
 * TimeStamp in created and IsBroadcast in source_id. Mapping code must therefore go through the
 * constants, not the field names.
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
 * Plain pass-through accessors; the wrapper types allow null for every field.
 */
public class BulletinsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer Id;
	private Integer KindergartenId;
	private String Title;
	private String Detail;
	private Integer ClassId;
	private String Picture;
	private String TimeStamp;
	private Boolean Published;
	private Boolean IsBroadcast;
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
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		Detail = detail;
	}
	public Integer getClassId() {
		return ClassId;
	}
	public void setClassId(Integer classId) {
		this.ClassId = classId;
	}
	public String getPicture() {
		return Picture;
	}
	public void setPicture(String picture) {
		Picture = picture;
	}
	public String getTimeStamp() {
		return TimeStamp;
	}
	public void setTimeStamp(String timeStamp) {
		TimeStamp = timeStamp;
	}
	public Boolean getPublished() {
		return Published;
	}
	public void setPublished(Boolean published) {
		Published = published;
	}
	public Boolean getIsBroadcast() {
		return IsBroadcast;
	}
	public void setIsBroadcast(Boolean isBroadcast) {
		IsBroadcast = isBroadcast;
	}
	
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * Published and IsBroadcast are Booleans kept in INTEGER columns, and COLUMN_ID is NOT NULL
	 * UNIQUE, so no two rows share a bulletin Id.
	 */
	private static final String SQL_CREATE_BULLETINSS =
	    "CREATE TABLE "
	    +Bulletins.TABLE_NAME + " ("
	    +Bulletins._ID + INT_TYPE + " PRIMARY KEY"+COMMA_SEP
	    +Bulletins.COLUMN_ID+INT_TYPE+" not null unique" + COMMA_SEP
	    +Bulletins.COLUMN_KINDERGARTENID+INT_TYPE+COMMA_SEP
	    +Bulletins.COLUMN_TITLE+TEXT_TYPE+COMMA_SEP
	    +Bulletins.COLUMN_DETAIL+TEXT_TYPE+COMMA_SEP
	    +Bulletins.COLUMN_CLASSID+INT_TYPE+COMMA_SEP
	    +Bulletins.COLUMN_PICTURE+TEXT_TYPE+COMMA_SEP
	    +Bulletins.COLUMN_TIMESTAMP+TEXT_TYPE+COMMA_SEP
	    +Bulletins.COLUMN_PUBLISHED+INT_TYPE+COMMA_SEP
	    +Bulletins.COLUMN_ISBROADCAST+INT_TYPE
	    +")";
	 
	/**
	 * Run by onUpgrade just before the table is recreated.
	 */
	private static final String SQL_DELETE_BULLETINSS =
	    "DROP TABLE IF EXISTS " + Bulletins.TABLE_NAME;

	/**
	 * A projection of all columns in the bulletins table.
	 */
	public static final String[] BULLETINS_PROJECTION = new String[] {
	    Bulletins._ID,
	    Bulletins.COLUMN_ID,
	    Bulletins.COLUMN_KINDERGARTENID,
	    Bulletins.COLUMN_TITLE,
	    Bulletins.COLUMN_DETAIL,
	    Bulletins.COLUMN_CLASSID,
	    Bulletins.COLUMN_PICTURE,
	    Bulletins.COLUMN_TIMESTAMP,
	    Bulletins.COLUMN_PUBLISHED,
	    Bulletins.COLUMN_ISBROADCAST,
	};
	 
	/**
	 * Opens bulletins.db at version 4. This file is separate from the other bean databases, so its
	 * version numbering is independent of theirs.
	 */
	public static class BulletinsDbHelper extends SQLiteOpenHelper {
	    // If you change the database schema, you must increment the database version.
	    public static final int DATABASE_VERSION = 4;
	    public static final String DATABASE_NAME = "bulletins.db";
	    
	    private Context mContext;
	 
	    public BulletinsDbHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        mContext = context;
	    }
	    public void onCreate(SQLiteDatabase db) {
	    	db.execSQL(SQL_CREATE_BULLETINSS);
	    }
	    /**
	     * Any version change discards every cached bulletin and rebuilds an empty table.
	     */
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Discard the stored data and start over
	        db.execSQL(SQL_DELETE_BULLETINSS);
	        onCreate(db);
	    }
	    /**
	     * Downgrades take the same rebuild path instead of SQLiteOpenHelper's default, which
	     * throws.
	     */
	    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        onUpgrade(db, oldVersion, newVersion);
	    }
	    
	    /**
	     * Looks only at the file on disk and does not open it.
	     */
	    public Boolean checkDatabase() {
	    	File file = mContext.getDatabasePath(DATABASE_NAME);  
	    	return file.exists();
	    }

	}
	 
	public static final class Bulletins implements BaseColumns {
	  private Bulletins() {}
	  public static final String AUTHORITY = "com.garlario.teacher.provider.bulletins";
	  public static final String SQL_INSERT_OR_REPLACE =  "__sql_insert_or_replace__";
	  
	  private static final String SCHEME = "content://";
	  /**
	   * URIs must use this exact segment, bulletinss, to match CONTENT_URI.
	   */
	  private static final String PATH_BULLETINSS = "/bulletinss";
	  private static final String PATH_BULLETINS_ID = "/bulletinss/";
	  
	  public static final int BULLETINS_ID_PATH_POSITION = 1;

	  /**
	   * the content:// style URL for this table
	   */
	  public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_BULLETINSS);
	  
	  /**
	   * The trailing slash lets an id be appended directly.
	   */
	  public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY+ PATH_BULLETINS_ID);
	  /**
	   * The MIME type of {@link #CONTENT_URI} providing a directory of bulletins.
	   */
	  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.teacher.bulletins";
	  /**
	   * The MIME type of a {@link #CONTENT_URI} sub-directory of a single bulletin.
	   */
	  public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.teacher.bulletins";
	  public static final String TABLE_NAME = "bulletins";
	  
	  public static final String COLUMN_ID = "id";
	  public static final String COLUMN_KINDERGARTENID = "kg_id";
	  public static final String COLUMN_TITLE = "title";
	  public static final String COLUMN_DETAIL = "detail";
	  /**
	   * Column for the bean's ClassId; the stored column name is approved.
	   */
	  public static final String COLUMN_CLASSID = "approved";
	  public static final String COLUMN_PICTURE = "picture";
	  /**
	   * Column for TimeStamp, stored as created; DEFAULT_SORT_ORDER sorts on it.
	   */
	  public static final String COLUMN_TIMESTAMP = "created";
	  public static final String COLUMN_PUBLISHED = "published";
	  /**
	   * Column for IsBroadcast, stored as source_id in an INTEGER column.
	   */
	  public static final String COLUMN_ISBROADCAST = "source_id";
	  
	  /**
	   * Newest first by the created TEXT column, which is compared as strings.
	   */
	  public static final String DEFAULT_SORT_ORDER = "created desc";
	}
	
}

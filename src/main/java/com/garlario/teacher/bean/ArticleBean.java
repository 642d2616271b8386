/*
 * Carries one article between the network layer and a local SQLite cache in article.db. The bean
 * holds the fields, the static SQL strings and ArticleDbHelper create and reset the article table,
 * and the nested Article contract supplies the table name, column names, content URIs, MIME types
 * and default sort that callers use to address rows. Each bean field has a column of matching
 * meaning, plus a separate _ID row key. When a column changes, the create statement, the
 * projection and the contract must be edited together.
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
 * Getters and setters pass values through unchanged, and the Integer and Boolean wrappers let any
 * field be null.
 */
public class ArticleBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer Id;
	private Integer KindergartenId;
	private Integer TypeId;
	private String DateTime;
	private String Title;
	private String Author;
	private String Detail;
	private Integer CategoryId;
	private Boolean Published;
	private String Picture;
	private String Video;
	
	public Boolean getPublished() {
		return Published;
	}
	public void setPublished(Boolean published) {
		Published = published;
	}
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
	public Integer getTypeId() {
		return TypeId;
	}
	public void setTypeId(Integer typeId) {
		TypeId = typeId;
	}
	public String getDateTime() {
		return DateTime;
	}
	public void setDateTime(String dateTime) {
		DateTime = dateTime;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getAuthor() {
		return Author;
	}
	public void setAuthor(String author) {
		Author = author;
	}
	public String getDetail() {
		return Detail;
	}
	public void setDetail(String detail) {
		Detail = detail;
	}
	public Integer getCategoryId() {
		return CategoryId;
	}
	public void setCategoryId(Integer categoryId) {
		CategoryId = categoryId;
	}
	public String getPicture() {
		return Picture;
	}
	public void setPicture(String picture) {
		Picture = picture;
	}
	public String getVideo() {
		return Video;
	}
	public void setVideo(String video) {
		Video = video;
	}
		 
	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * _ID is the INTEGER PRIMARY KEY and COLUMN_ID is NOT NULL UNIQUE, so two rows can never share
	 * an article Id. Published is kept in an INTEGER column and DateTime as TEXT.
	 */
	private static final String SQL_CREATE_ARTICLES =
	    "CREATE TABLE "
	    +Article.TABLE_NAME
	    +" ("
	    +Article._ID + INT_TYPE + " PRIMARY KEY"+COMMA_SEP
	    +Article.COLUMN_ID+INT_TYPE+" not null unique"+COMMA_SEP
	    +Article.COLUMN_KINDERGARTENID+INT_TYPE+COMMA_SEP
	    +Article.COLUMN_TYPE_ID+INT_TYPE+COMMA_SEP
	    +Article.COLUMN_DATE_TIME+TEXT_TYPE+COMMA_SEP
	    +Article.COLUMN_TITLE+TEXT_TYPE+COMMA_SEP
	    +Article.COLUMN_AUTHOR+TEXT_TYPE+COMMA_SEP
	    +Article.COLUMN_DETAIL+TEXT_TYPE+COMMA_SEP
	    +Article.COLUMN_CATEGORY_ID+INT_TYPE+COMMA_SEP
	    +Article.COLUMN_PUBLISHED+INT_TYPE+COMMA_SEP
	    +Article.COLUMN_PICTURE+TEXT_TYPE+COMMA_SEP
	    +Article.COLUMN_VIDEO+TEXT_TYPE
	    +")";
	 
	/**
	 * Used by onUpgrade, which drops the table before recreating it.
	 */
	private static final String SQL_DELETE_ARTICLES =
	    "DROP TABLE IF EXISTS " + Article.TABLE_NAME;

	/**
	 * A projection of all columns in the articles table.
	 */
	public static final String[] ARTICLE_PROJECTION = new String[] {
	    Article._ID, 
	    Article.COLUMN_ID,
	    Article.COLUMN_KINDERGARTENID,
	    Article.COLUMN_TYPE_ID,	      
	    Article.COLUMN_DATE_TIME,
	    Article.COLUMN_TITLE,
	    Article.COLUMN_AUTHOR,
	    Article.COLUMN_DETAIL,
	    Article.COLUMN_CATEGORY_ID,
	    Article.COLUMN_PUBLISHED,
	    Article.COLUMN_PICTURE,
	    Article.COLUMN_VIDEO,
	};
	 
	/**
	 * Opens article.db at version 5. SQLiteOpenHelper calls onCreate on the first open, and
	 * onUpgrade or onDowngrade when the stored version differs.
	 */
	public static class ArticleDbHelper extends SQLiteOpenHelper {
	    // If you change the database schema, you must increment the database version.
	    public static final int DATABASE_VERSION = 5;
	    public static final String DATABASE_NAME = "article.db";
	    
	    /**
	     * Kept so checkDatabase can resolve the database file path.
	     */
	    private Context mContext;
	 
	    public ArticleDbHelper(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        mContext = context;
	    }
	    public void onCreate(SQLiteDatabase db) {
	        db.execSQL(SQL_CREATE_ARTICLES);
	    }
	    /**
	     * Any version change drops the article table and recreates it empty, so every cached row
	     * is lost. Raising DATABASE_VERSION after a schema edit is what triggers this rebuild.
	     */
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Discard the stored data and start over
	        db.execSQL(SQL_DELETE_ARTICLES);
	        onCreate(db);
	    }
	    /**
	     * Sends downgrades through the same rebuild. Without this override, SQLiteOpenHelper's
	     * default onDowngrade throws, so a build with a lower version could not open the database.
	     */
	    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        onUpgrade(db, oldVersion, newVersion);
	    }
	    
	    /**
	     * Checks only that the file exists on disk; it neither opens the database nor confirms
	     * that the table is present.
	     */
	    public Boolean checkDatabase() {
	    	File file = mContext.getDatabasePath(DATABASE_NAME);  
	    	return file.exists();
	    }

	}
	 
	public static final class Article implements BaseColumns {
	  private Article() {}
	  public static final String AUTHORITY = "com.garlario.teacher.provider.article";
	  public static final String SQL_INSERT_OR_REPLACE =  "__sql_insert_or_replace__";
	  
	  private static final String SCHEME = "content://";
	  private static final String PATH_ARTICLES = "/articles";
	  private static final String PATH_ARTICLE_ID = "/articles/";
	  
	  public static final int ARTICLE_ID_PATH_POSITION = 1;

	  /**
	   * the content:// style URL for this table
	   */
	  public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ARTICLES);
	  
	  /**
	   * Ends with a slash so that an id can be appended, giving .../articles/42 for id 42.
	   */
	  public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY+ PATH_ARTICLE_ID);
	  /**
	   * The MIME type of {@link #CONTENT_URI} providing a directory of articles.
	   */
	  public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.teacher.article";
	  /**
	   * The MIME type of a {@link #CONTENT_URI} sub-directory of a single article.
	   */
	  public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.teacher.article";
	  public static final String TABLE_NAME = "article";
	  
	  public static final String COLUMN_ID = "id";
	  public static final String COLUMN_KINDERGARTENID = "kg_id";
	  public static final String COLUMN_TYPE_ID = "type_id";
	  public static final String COLUMN_DATE_TIME = "date_time";
	  public static final String COLUMN_TITLE = "title";
	  public static final String COLUMN_AUTHOR = "author";
	  public static final String COLUMN_DETAIL = "detail";
	  public static final String COLUMN_CATEGORY_ID = "category_id";
	  public static final String COLUMN_PUBLISHED = "published";
	  public static final String COLUMN_PICTURE = "picture";
	  public static final String COLUMN_VIDEO = "video";
	  
	  /**
	   * Newest date_time comes first and ties are ordered by id ascending. date_time is TEXT, so
	   * rows are ordered by string comparison, and the result is newest-first only when the stored
	   * timestamps sort lexically in time order.
	   */
	  public static final String DEFAULT_SORT_ORDER = "date_time desc,id";
	}
	 
}

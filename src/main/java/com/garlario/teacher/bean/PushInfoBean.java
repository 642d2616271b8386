package com.garlario.teacher.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.io.File;
import java.io.Serializable;

public class PushInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private Integer ID;
	private String Title;
	private String Text;
	private Integer Type;
	private String Tags;
	private String Date;
	private int Read;
	private int LoggedID;

	private static final String TEXT_TYPE = " TEXT";
	private static final String INT_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";
	/**
	 * _ID is SQLite's own row key, while COLUMN_ID holds the bean's ID and is unique and not null,
	 * so a plain insert of a second row with the same ID fails; the result reads "CREATE TABLE
	 * PushInfo (_id INTEGER PRIMARY KEY,ID INTEGER not null unique,Title TEXT,...,LoggedID
	 * INTEGER)".
	 */
	private static final String SQL_CREATE_PushInfo = "CREATE TABLE "
			+ PushInfo.TABLE_NAME + " (" + PushInfo._ID + " INTEGER PRIMARY KEY,"
			+ PushInfo.COLUMN_ID + INT_TYPE + " not null unique" + COMMA_SEP
			+ PushInfo.COLUMN_Title + TEXT_TYPE + COMMA_SEP
			+ PushInfo.COLUMN_Text + TEXT_TYPE + COMMA_SEP
			+ PushInfo.COLUMN_Type + INT_TYPE + COMMA_SEP 
			+ PushInfo.COLUMN_Tags + TEXT_TYPE + COMMA_SEP + PushInfo.COLUMN_Date
			+ TEXT_TYPE + COMMA_SEP + PushInfo.COLUMN_Read + INT_TYPE + COMMA_SEP + PushInfo.COLUMN_LoggedID 
			+ INT_TYPE + ")";
	/**
	 * Columns are in the same order as the CREATE statement, so cursor indexes 0 to 8 line up with
	 * _id through LoggedID.
	 */
	public static final String[] PushInfo_PROJECTION = new String[] {
		PushInfo._ID,
		PushInfo.COLUMN_ID,
		PushInfo.COLUMN_Title,
		PushInfo.COLUMN_Text,
		PushInfo.COLUMN_Type,
		PushInfo.COLUMN_Tags,
		PushInfo.COLUMN_Date,
		PushInfo.COLUMN_Read,
		PushInfo.COLUMN_LoggedID
		};
	private static final String SQL_DELETE_PushInfo = "DROP TABLE IF EXISTS "
			+ PushInfo.TABLE_NAME;

	public PushInfoBean() {
	}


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

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		this.Text = text;
	}

	public Integer getType() {
		return Type;
	}

	public void setType(Integer type) {
		this.Type = type;
	}

	public String getTags() {
		return Tags;
	}

	public void setTags(String tags) {
		this.Tags = tags;
	}

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		this.Date = date;
	}

	public int getRead() {
		return Read;
	}

	/**
	 * The Integer argument is unboxed into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setRead(Integer isRead) {
		this.Read = isRead;
	}

	public void setLoggedID(int loggedID) {
		LoggedID = loggedID;
	}

	public int getLoggedID() {
		return LoggedID;
	}
	/**
	 * Switching on the boxed Type unboxes it, so Type must be set first or this throws
	 * NullPointerException; values 1 to 13 each pick a fixed label and any other value gives an
	 * empty string.
	 */
	public String getPath(){
		String s;
		switch (Type) {
		case 1://资讯头条
			s = "我的幼儿园>新闻与通知";
			break;
		case 2://明星闪耀
			s = "我的宝宝>明星闪耀";
			break;
		case 3://教师寄语
			s = "我的宝宝>教师寄语";
			break;
		case 4://健康档案
			s = "我的宝宝>健康档案";
			break;
		case 5://班级通知
			s = "家园互动>班级通知";
			break;
		case 6://各类报名
			s = "家园互动>各类报名";
			break;
		case 7://亲子作业
			s = "家园互动>亲子作业";
			break;
		case 8://家长留言
			s = "我的班级>我的班级>家园互动>家长留言";
			break;
		case 9://调查问卷
			s = "家园互动>调查问卷";
			break;
		case 10://家教智慧
			s = "我的宝藏>家教智慧";
			break;
		case 11://亲子空间
			s = "我的宝藏>亲子空间";
			break;
		case 12://课程资源
			s = "我的宝藏>课程资源";
			break;
		case 13://内部交流
			s = "我的幼儿园>内部交流";
			break;
		default:
			s = "";
			break;
		}
		return s;
	}
	
	public static final class PushInfo implements BaseColumns {
		public static final String TABLE_NAME = "PushInfo";
		public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";
		public static final String COLUMN_ID = "ID";
		public static final String COLUMN_Title = "Title";
		public static final String COLUMN_Text = "Text";
		public static final String COLUMN_Type = "Type";
		public static final String COLUMN_Tags = "Tags";//班级
		public static final String COLUMN_Date = "Date";
		public static final String COLUMN_Read = "Read";//该条消息是否已读
		public static final String COLUMN_LoggedID = "LoggedID";//记录对应那个登陆用户的id
		/**
		 * SQLite column names are case-insensitive, so "date" matches the Date column; since Date
		 * is TEXT, rows sort by string comparison, not by parsed time.
		 */
		public static final String DEFAULT_SORT_ORDER = "date DESC";

		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.teacher.PushInfo";
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.teacher.PushInfo";

		public static final String AUTHORITY = "com.garlario.teacher.provider.PushInfo";

		private static final String SCHEME = "content://";
		private static final String PATH_PushInfo = "/PushInfos";
		private static final String PATH_PushInfo_ID = "/PushInfos/";

		public static final int PushInfo_ID_PATH_POSITION = 1;

		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_PushInfo);

		/**
		 * The trailing slash lets an id be appended directly, giving .../PushInfos/7 for id 7.
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_PushInfo_ID);

		private PushInfo() {
		}
	}
	public static class PushInfoDbHelper extends SQLiteOpenHelper {

		/**
		 * Raising or lowering this makes SQLiteOpenHelper call onUpgrade or onDowngrade on an
		 * existing database, and both drop the table.
		 */
		public static final int DATABASE_VERSION = 5;
		public static final String DATABASE_NAME = "PushInfo.db";
		private Context mContext;
		public PushInfoDbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_PushInfo);
		}

		/**
		 * Ignores both version numbers: every upgrade drops the table and rebuilds it empty,
		 * discarding all stored messages.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(SQL_DELETE_PushInfo);
			onCreate(db);
		}

		/**
		 * SQLiteOpenHelper's default onDowngrade throws, so routing to onUpgrade makes a lower
		 * version rebuild the table instead.
		 */
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			onUpgrade(db, oldVersion, newVersion);
		}
		/**
		 * Only tests that the database file exists in the app's database directory; it neither
		 * opens the file nor checks for the table.
		 */
		public Boolean checkDatabase() {
			File dbFile = mContext.getDatabasePath(DATABASE_NAME);
			return dbFile.exists();
		}
	}
}

/*
 * Holds one praise record for a child as a serializable bean and defines how such records are
 * stored locally. The nested TeacherPraise class gathers the content authority, URIs, MIME types
 * and column names. TeacherPraiseDbHelper uses those names to build the single teacherpraise table
 * in its own database file. Fields pair with columns by meaning: Id goes in id, Date in created,
 * PraiseTeacherId in praise_teacherId, and so on.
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

public class TeacherPraiseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Server-side id, stored in column id rather than in the local _ID row key; the table keeps it
     * not null and unique.
     */
    private Integer Id;
    private Integer ChildId;
    private String Date;
    private String Praise;
    private String PraiseDate;
    /**
     * 点赞老师ID
     */
    private Integer PraiseTeacherId;

    public TeacherPraiseBean() {
    }

    public Integer getId() {
        return Id;
    }

    public void setId(Integer id) {
        Id = id;
    }

    public Integer getChildId() {
        return ChildId;
    }

    public void setChildId(Integer childId) {
        ChildId = childId;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getPraiseDate() {
        return PraiseDate;
    }

    public void setPraiseDate(String praiseDate) {
        PraiseDate = praiseDate;
    }

    public String getPraise() {
        return Praise;
    }

    public void setPraise(String praise) {
        Praise = praise;
    }

    public Integer getPraiseTeacherId() {return PraiseTeacherId;  }

    public void setPraiseTeacherId(Integer praiseTeacherId) {PraiseTeacherId = praiseTeacherId;   }


    //数据库定义
    private static final String COMMA_SEP = ",";
    /**
     * Both type strings begin with a space, so appending one to a column name yields, for example,
     * child_id INTEGER.
     */
    private static final String INT_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";

    //查询字段
    public static final String[] TeacherPraise_PROJECTION = new String[]{
            TeacherPraise._ID, TeacherPraise.COLUMN_ID, TeacherPraise.COLUMN_CHILDID,
            TeacherPraise.COLUMN_DATE, TeacherPraise.COLUMN_PRAISE,
            TeacherPraise.COLUMN_PRAISEDATE, TeacherPraise.COLUMN_PRAISE_TEACHERID};

    public static final class TeacherPraise implements BaseColumns {

        public static final String AUTHORITY =
                "com.garlario.teacher.provider.teacherpraise";
        /**
         * Index of the id segment in an item path: for /teacherpraises/7 the segments are
         * teacherpraises and 7, so position 1 gives 7.
         */
        public static final int TeacherPraise_ID_PATH_POSITION = 1;

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + TeacherPraise.PATH_TeacherPraiseS);

        public static final Uri CONTENT_ID_URI_BASE = Uri
                .parse("content://" + AUTHORITY + TeacherPraise.PATH_TeacherPraise_ID);

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.teacher.teacherpraise";

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.teacher.teacherpraise";

        /**
         * Marker key, not a column: the providers in this document look for this same string in
         * insert values and remove it before writing.
         */
        public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";


        public static final String COLUMN_ID = "id";

        public static final String COLUMN_CHILDID = "child_id";

        public static final String COLUMN_DATE = "created";

        public static final String COLUMN_PRAISE = "praise";

        public static final String COLUMN_PRAISEDATE = "praisedate";
        public static final String COLUMN_PRAISE_TEACHERID = "praise_teacherId";//点赞老师

        public static final String DEFAULT_SORT_ORDER = COLUMN_ID + " desc";

        private static final String SCHEME = "content://";
        private static final String PATH_TeacherPraiseS = "/teacherpraises";
        private static final String PATH_TeacherPraise_ID = "/teacherpraises/";

        public static final String TABLE_NAME = "teacherpraise";

        private TeacherPraise() {
        }

    }

    public static class TeacherPraiseDbHelper extends SQLiteOpenHelper {
        /**
         * Raising this number makes the next open run onUpgrade, which empties the table.
         */
        public static final int DATABASE_VERSION = 5;
        public static final String DATABASE_NAME = "teacherpraise.db";

        /**
         * Builds CREATE TABLE teacherpraise (_id INTEGER PRIMARY KEY,id INTEGER not null
         * unique,child_id INTEGER,...). Because id is unique, a plain insert of an id already
         * present fails, while a replace swaps out the old row.
         */
        private static final String SQL_CREATE_TeacherPraiseS =
                "CREATE TABLE " + TeacherPraise.TABLE_NAME + " ("
                        + TeacherPraise._ID + " INTEGER PRIMARY KEY,"
                        + TeacherPraise.COLUMN_ID + " INTEGER not null unique" + COMMA_SEP
                        + TeacherPraise.COLUMN_CHILDID + INT_TYPE + COMMA_SEP
                        + TeacherPraise.COLUMN_DATE + TEXT_TYPE + COMMA_SEP
                        + TeacherPraise.COLUMN_PRAISE + TEXT_TYPE + COMMA_SEP
                        + TeacherPraise.COLUMN_PRAISEDATE + TEXT_TYPE + COMMA_SEP
                        + TeacherPraise.COLUMN_PRAISE_TEACHERID + INT_TYPE
                        + ")";


        private static final String SQL_DELETE_TeacherPraiseS =
                "DROP TABLE IF EXISTS " + TeacherPraise.TABLE_NAME;

        private Context mContext;

        public TeacherPraiseDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TeacherPraiseS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop the table and create it again
            db.execSQL(SQL_DELETE_TeacherPraiseS);
            // No data is migrated: every stored row is lost and the empty table is recreated from
            // the current schema.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default downgrade throws, so going to a lower version also drops
            // and rebuilds the table.
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Reports whether teacherpraise.db already exists by checking its file path; it does not
         * open the database, so calling it never creates the file.
         */
        public Boolean checkDatabase() {
            File dbFile = mContext.getDatabasePath(DATABASE_NAME);
            return dbFile.exists();
        }
    }
}

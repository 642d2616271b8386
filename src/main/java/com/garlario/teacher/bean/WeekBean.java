/*
 * Carries one week's schedule record for a class: its kind, its date range and a Description
 * string that holds the week's details as JSON. The data getters turn that JSON into typed objects
 * with Gson on every call, and each getter parses it as a different one-week shape. The nested
 * Week class names the content authority, URIs, MIME types and columns, and WeekDbHelper builds
 * the week table in week.db from those names.
 */
package com.garlario.teacher.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import com.google.gson.Gson;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class WeekBean implements Serializable {
    /**
     * Values meant for Type; none of the JSON getters reads Type, so the caller must pick the
     * getter that matches it.
     */
    public static final String WEEK_COURSE = "course";
    public static final String WEEK_MEAL = "meal";
    public static final String WEEK_EVENT = "event";


    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    private String Type;
    private int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    public Date getEndDate() {
        return EndDate;
    }


    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    /**
     * Held as java.util.Date here, while the table keeps start_date and end_date as TEXT; this
     * class does no conversion between them.
     */
    private Date StartDate;
    private Date EndDate;
    private String Description;
    private int ClassId;
    /**
     * Each list is only overwritten by its getter, which reparses Description every time instead
     * of reusing the stored value.
     */
    private List<WeekDayMealBean> mealData;
    private List<WeekDayEventBean> eventData;
    private List<WeekDayCourseBean> courseData;


    /**
     * Requires Description to be JSON of the OneWeekMealBean shape. Malformed text makes Gson
     * throw, and a null Description makes fromJson return null, so the getDays call throws
     * NullPointerException.
     */
    public List<WeekDayMealBean> getMealData() {
        Gson gson = new Gson();
        OneWeekMealBean oneWeekMealBean = gson.fromJson(getDescription(), OneWeekMealBean.class);
        mealData = oneWeekMealBean.getDays();
        return mealData;
    }


    /**
     * Same steps as getMealData but with the OneWeekEventBean shape, under the same requirements
     * on Description.
     */
    public List<WeekDayEventBean> getEventData() {
        Gson gson = new Gson();
        OneWeekEventBean oneWeekEventBean = gson.fromJson(getDescription(), OneWeekEventBean.class);
        eventData = oneWeekEventBean.getDays();
        return eventData;
    }

    public List<WeekDayCourseBean> getCourseData() {
        Gson gson = new Gson();
        OneWeekCourseBean oneWeekCourseBean = gson.fromJson(getDescription(), OneWeekCourseBean.class);
        courseData = oneWeekCourseBean.getDays();
        return courseData;
    }

    /**
     * Returns the whole parsed course object rather than its day list, for callers that need more
     * than the days.
     */
    public OneWeekCourseBean getWeekCourseData() {
        Gson gson = new Gson();
        return gson.fromJson(getDescription(), OneWeekCourseBean.class);
    }

    /**
     * Parses Description as course JSON again and returns only its teachers string; each call
     * costs a full parse.
     */
    public String getteacherCooperate() {
        Gson gson = new Gson();
        OneWeekCourseBean oneWeekCourseBean = gson.fromJson(getDescription(), OneWeekCourseBean.class);
        return oneWeekCourseBean.getteachers();

    }


    public int getClassId() {
        return ClassId;
    }

    public void setClassId(int classId) {
        ClassId = classId;
    }


    //数据库定义
    private static final String COMMA_SEP = ",";
    private static final String INT_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";

    /**
     * The type entry is written as week_type as week_type, so the cursor still names the column
     * week_type; the other entries are plain column names.
     */
    public static final String WEEK_PROJECTION[] = new String[]{Week._ID, Week.COLUMN_ID, Week.COLUMN_STARTDATE,
            Week.COLUMN_CLASS_ID, Week.COLUMN_ENDDATE, Week.COLUMN_DESCRIPTION, Week.COLUMN_TYPE + " as " + Week.COLUMN_TYPE};

    public static final class Week implements BaseColumns {

        public static final String AUTHORITY =
                "com.garlario.teacher.provider.week";
        public static final int WEEK_ID_PATH_POSITION = 1;

        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                + Week.PATH_WEEKS);

        public static final Uri CONTENT_ID_URI_BASE = Uri
                .parse("content://" + AUTHORITY + Week.PATH_WEEK_ID);

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.teacher.week";

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.teacher.week";

        public static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

        public static final String COLUMN_ID = "id";

        public static final String COLUMN_STARTDATE = "start_date";

        public static final String COLUMN_ENDDATE = "end_date";

        public static final String COLUMN_DESCRIPTION = "description";

        public static final String COLUMN_CLASS_ID = "class_id";
        public static final String COLUMN_TYPE = "week_type";


        /**
         * start_date is TEXT, so this sort follows string order and matches time order only if the
         * stored dates compare correctly as text.
         */
        public static final String DEFAULT_SORT_ORDER = COLUMN_STARTDATE + " desc";

        private static final String SCHEME = "content://";
        private static final String PATH_WEEKS = "/weeks";
        private static final String PATH_WEEK_ID = "/weeks/";

        public static final String TABLE_NAME = "week";

        private Week() {
        }

    }

    public static class WeekDbHelper extends SQLiteOpenHelper {
        public static final int DATABASE_VERSION = 4;
        public static final String DATABASE_NAME = "week.db";

        /**
         * Yields CREATE TABLE week (_id INTEGER PRIMARY KEY,id INTEGER not null unique,start_date
         * TEXT,...,week_type TEXT); the unique id allows one row per id value.
         */
        private static final String SQL_CREATE_WEEKS =
                "CREATE TABLE " + Week.TABLE_NAME + " ("
                        + Week._ID + " INTEGER PRIMARY KEY,"
                        + Week.COLUMN_ID + " INTEGER not null unique" + COMMA_SEP
                        + Week.COLUMN_STARTDATE + TEXT_TYPE + COMMA_SEP
                        + Week.COLUMN_ENDDATE + TEXT_TYPE + COMMA_SEP
                        + Week.COLUMN_CLASS_ID + INT_TYPE + COMMA_SEP
                        + Week.COLUMN_DESCRIPTION + TEXT_TYPE + COMMA_SEP
                        + Week.COLUMN_TYPE + TEXT_TYPE
                        + ")";

        private static final String SQL_DELETE_WEEKS =
                "DROP TABLE IF EXISTS " + Week.TABLE_NAME;

        private Context mContext;

        public WeekDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_WEEKS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drop the table and create it again
            db.execSQL(SQL_DELETE_WEEKS);
            // Rebuilds from scratch: rows are not migrated, so every stored week is lost.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Handled like an upgrade because SQLiteOpenHelper's default downgrade throws.
            onUpgrade(db, oldVersion, newVersion);
        }

        /**
         * Checks only whether week.db exists at the app's database path, without opening or
         * creating it.
         */
        public Boolean checkDatabase() {
            File dbFile = mContext.getDatabasePath(DATABASE_NAME);
            return dbFile.exists();
        }
    }


}

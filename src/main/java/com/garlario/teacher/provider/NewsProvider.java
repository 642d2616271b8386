/*
 * Serves the news table through the ContentResolver, backed by the SQLite helper from NewsBean. A
 * static UriMatcher sorts each URI into the whole collection or one row by _id, and query, delete
 * and update narrow their SQL to that row in the second case. insert reads marker keys in its
 * values to choose between a plain insert, an insert that turns into an update when the row
 * exists, and a forced update. insert, delete and update each call notifyChange, so cursors
 * registered by query can refresh.
 */
package com.garlario.teacher.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.bean.NewsBean;

import java.util.HashMap;

public class NewsProvider extends ContentProvider {

    private static final int NEWSS = 1;
    private static final int NEWS = 2;
    private static final UriMatcher sUriMatcher;
    /**
     * Maps each column name a caller may request to the real column. Once it is set on the query
     * builder, a requested column missing from it makes the query throw, and a null projection
     * selects all mapped columns.
     */
    private static HashMap<String, String> sProjectionMap;

    private NewsBean.NewsDbHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new NewsBean.NewsDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("news");

        switch (sUriMatcher.match(uri)) {
            case NEWSS:
                qb.setProjectionMap(sProjectionMap);
                break;
            case NEWS:
                qb.setProjectionMap(sProjectionMap);
                qb.appendWhere("_id="
                        + uri.getPathSegments().get(1));
                break;
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "created DESC,id";
        } else {
            orderBy = sortOrder;
        }
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                orderBy);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case NEWSS:
                return "vnd.android.cursor.dir/vnd.teacher.news";
            case NEWS:
                return "vnd.android.cursor.item/vnd.teacher.news";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(uri) != NEWSS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        // sqlInsertOrReplace inserts only when no matching row exists and otherwise updates;
        // sqlUpdate always updates.
        boolean sqlInsertOrReplace = false;
        boolean sqlUpdate = false;
        // The marker keys are not columns, so each is removed before the values reach SQLite.
        if (initialValues.containsKey("__sql_insert_or_replace__")) {
            sqlInsertOrReplace = initialValues.getAsBoolean("__sql_insert_or_replace__");

            // Create a new set of values because it needs to be modified
            values = new ContentValues(initialValues);
            values.remove("__sql_insert_or_replace__");
        } else {
            values = initialValues;
        }
        if (values.containsKey("__sql_update__")) {
            sqlUpdate = values.getAsBoolean("__sql_update__");

            // Create a new set of values because it needs to be modified
            values = new ContentValues(values);
            values.remove("__sql_update__");
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = 0;

        // Runs on every insert, whatever the markers. It counts rows with the same id for the
        // current logged-in teacher and fetches their largest _id under the alias id, which is
        // read back below.
        Cursor cur = db.rawQuery("select count(*),max(_id) as id from news where ID=? and LoggedID=?",
                new String[]{values.get("id") + "", AppContext.getInstance().getLoggedTeacher().getId() + ""});
        // Example: with the replace marker and count 0, replace adds the row and returns its new
        // _id; with count 1 the update branch runs and rowId stays 0.
        if (sqlInsertOrReplace) {
            if (cur.moveToNext() && cur.getInt(0) == 0) {
                rowId = db.replace("news", null, values);
            } else {
                sqlUpdate = true;
            }
        }
        if (sqlUpdate) {
            // This update matches on the loggedid carried in values, while the count above used
            // the logged-in teacher's id.
            db.update("news", values, "id=? and loggedid=?",
                    new String[]{values.getAsInteger("id") + "",
                            values.getAsInteger("loggedid") + ""});
        } else if (!sqlInsertOrReplace) {
            // Plain insert, used only when neither marker was true; it returns -1 on failure.
            rowId = db.insert("news", null, values);
        }


        // After an update or a failed insert, rowId is taken from the pre-write query. An
        // aggregate without GROUP BY always gives one row, so moveToFirst succeeds.
        if (rowId <= 0) {
            if (cur.moveToFirst()) {
                rowId = cur.getInt(cur.getColumnIndex("id"));
            }
        }
        cur.close();
        Uri rowUri = ContentUris.withAppendedId(NewsBean.News.CONTENT_ID_URI_BASE, rowId);
        // Only the single row URI is notified here, while delete and update notify the URI they
        // were called with.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;


    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere;

        int count;

        switch (sUriMatcher.match(uri)) {
            case NEWSS:
                count = db.delete("news", selection, selectionArgs);
                break;
            case NEWS:
                // Combines the row's _id with any caller selection; selectionArgs still bind only
                // to placeholders in that selection.
                finalWhere = "_id = " + uri.getPathSegments().get(1);

                if (selection != null) {
                    finalWhere = finalWhere + " AND " + selection;
                }
                count = db.delete("news", finalWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere = "";

        int count;

        switch (sUriMatcher.match(uri)) {
            case NEWSS:
                count = db.update("news", values, selection, selectionArgs);
                break;
            case NEWS:
                String id = uri.getPathSegments().get(1);

                finalWhere = "_id = " + id;

                if (selection != null) {
                    finalWhere = finalWhere + " AND " + selection;
                }
                count = db.update("news", values, finalWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }


    static {
        // Authority com.garlario.teacher.provider.news: path newss addresses the collection, and
        // news/# addresses one row by numeric _id.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.garlario.teacher.provider.news", "newss", NEWSS);
        sUriMatcher.addURI("com.garlario.teacher.provider.news", "news/#", NEWS);

        sProjectionMap = new HashMap<>();

        sProjectionMap.put("_id", "_id");
        sProjectionMap.put("id", "id");
        sProjectionMap.put("kg_id", "kg_id");
        sProjectionMap.put("created", "created");
        sProjectionMap.put("title", "title");
        sProjectionMap.put("detail", "detail");
        sProjectionMap.put("approved", "approved");
        sProjectionMap.put("published", "published");
        sProjectionMap.put("source_id", "source_id");
        sProjectionMap.put("source_name", "source_name");
        sProjectionMap.put("picture", "picture");

        sProjectionMap.put("praisename", "praisename");
        sProjectionMap.put("praisecount", "praisecount");
        sProjectionMap.put("clickcount", "clickcount");
        sProjectionMap.put("ismypraise", "ismypraise");
        sProjectionMap.put("lastdate", "lastdate");

        sProjectionMap.put("loggedid", "loggedid");

    }
}

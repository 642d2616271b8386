/*
 * Serves the PushInfo table through the ContentResolver, backed by the SQLite helper from
 * PushInfoBean. A static UriMatcher splits each URI into the whole collection or a single row
 * addressed by _id, and query, delete and update add an _id filter for the single-row form. When
 * the replace marker is set, insert first checks whether the logged-in teacher already has a row
 * with the same ID and writes only if none exists. insert and delete notify observers; update does
 * not.
 */
package com.garlario.teacher.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.bean.PushInfoBean;

import java.util.HashMap;

public class PushInfoProvider extends ContentProvider {

    private static final int PUSHINFOS = 1;
    private static final int PUSHINFO = 2;
    private static final UriMatcher sUriMatcher;
    /**
     * Identity mapping used as a column whitelist: once it is set on the query builder, requesting
     * a column not listed makes the query throw.
     */
    private static HashMap<String, String> sProjectionMap;

    private PushInfoBean.PushInfoDbHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        mOpenHelper = new PushInfoBean.PushInfoDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        qb.setTables("PushInfo");

        switch (sUriMatcher.match(uri)) {
            case PUSHINFOS:
                qb.setProjectionMap(sProjectionMap);
                break;
            case PUSHINFO:
                qb.setProjectionMap(sProjectionMap);
                // For .../PushInfo/8 the path segments are PushInfo and 8, so the row filter is
                // _id=8.
                qb.appendWhere("_id="
                        + uri.getPathSegments().get(1));
                break;
        }

        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            // SQLite column names ignore case, so date names the Date column; the sort is
            // descending on its stored values.
            orderBy = "date DESC";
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
            case PUSHINFOS:
                return "vnd.android.cursor.dir/vnd.teacher.PushInfo";
            case PUSHINFO:
                return "vnd.android.cursor.item/vnd.teacher.PushInfo";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (sUriMatcher.match(uri) != PUSHINFOS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        boolean sqlInsertOrReplace = false;
        // Only this marker is recognized; it is removed from a copy because it is not a column.
        if (initialValues.containsKey("__sql_insert_or_replace__")) {
            sqlInsertOrReplace = initialValues.getAsBoolean("__sql_insert_or_replace__");

            // Create a new set of values because it needs to be modified
            values = new ContentValues(initialValues);
            values.remove("__sql_insert_or_replace__");
        } else {
            values = initialValues;
        }


        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId;
        if (sqlInsertOrReplace) {
            // Counts rows with this ID for the logged-in teacher and takes their largest _id. ID
            // is read from values, so a missing key binds the text null.
            Cursor cur = db.rawQuery("select count(*),max(_id) from PushInfo where ID=? and LoggedID=?",
                    new String[]{values.get("ID") + "", AppContext.getInstance().getLoggedTeacher().getId() + ""});

            // Example: count 0 means replace writes the row and returns its new _id; with two
            // matches, getLong(1) returns the larger _id.
            if (cur.moveToNext() && cur.getInt(0) == 0) {
                rowId = db.replace("PushInfo", null, values);
            } else {
                // A matching row leaves the table untouched, and the returned URI ends in its _id.
                rowId = cur.getLong(1);
            }
            cur.close();
        } else {
            // insert returns -1 on failure, which the check below turns into an exception.
            rowId = db.insert("PushInfo", null, values);
        }


        // Zero or negative means nothing was written or found, so the caller gets an SQLException
        // instead of a URI.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        Uri rowUri = ContentUris.withAppendedId(PushInfoBean.PushInfo.CONTENT_ID_URI_BASE, rowId);
        // Notifies the row URI even when the replace branch found an existing row and wrote
        // nothing.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;


    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String finalWhere;

        int count;

        switch (sUriMatcher.match(uri)) {
            case PUSHINFOS:
                count = db.delete("PushInfo", selection, selectionArgs);
                break;
            case PUSHINFO:
                finalWhere = "_id = " + uri.getPathSegments().get(1);

                if (selection != null) {
                    finalWhere = finalWhere + " AND " + selection;
                }
                count = db.delete("PushInfo", finalWhere, selectionArgs);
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
        String finalWhere;

        // The marker is not a column, so it is dropped before update; left in, SQLite would reject
        // the unknown column.
        if (values.containsKey("__sql_insert_or_replace__")) {
            values.remove("__sql_insert_or_replace__");
        }

        int count;

        switch (sUriMatcher.match(uri)) {
            case PUSHINFOS:
                count = db.update("PushInfo", values, selection, selectionArgs);
                break;
            case PUSHINFO:
                String id = uri.getPathSegments().get(1);

                finalWhere = "_id = " + id;

                // Any caller selection is ANDed onto the _id filter, with selectionArgs binding
                // only to its placeholders.
                if (selection != null) {
                    finalWhere = finalWhere + " AND " + selection;
                }
                count = db.update("PushInfo", values, finalWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Unlike insert and delete, no notifyChange is sent, so open cursors are not told about
        // updates.
        return count;
    }


    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Authority com.garlario.teacher.provider.PushInfo: PushInfos addresses the collection and
        // PushInfo/# one row by numeric _id. query uses PushInfo as the table name.
        sUriMatcher.addURI("com.garlario.teacher.provider.PushInfo", "PushInfos", PUSHINFOS);
        sUriMatcher.addURI("com.garlario.teacher.provider.PushInfo", "PushInfo/#", PUSHINFO);

        sProjectionMap = new HashMap<>();

        sProjectionMap.put("_id", "_id");
        sProjectionMap.put("ID", "ID");
        sProjectionMap.put("Text", "Text");
        sProjectionMap.put("Title", "Title");
        sProjectionMap.put("Tags", "Tags");
        sProjectionMap.put("Type", "Type");
        sProjectionMap.put("Date", "Date");
        sProjectionMap.put("Read", "Read");
        sProjectionMap.put("LoggedID", "LoggedID");


    }
}

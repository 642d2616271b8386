/*
 * Implements query, insert, update, delete and getType for one SQLite table, so each subclass only
 * supplies its contract values and a database helper. A URI is first matched against the two
 * patterns registered in the constructor; for item URIs whereWithId and argsWithId together add
 * the _id test. Every write notifies observers of the collection URI, and queries register their
 * cursor for that notification. The helper set in onCreate must exist before any call.
 */
package com.garlario.teacher.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

/**
 * Serves one bean table through its contract. The path of CONTENT_URI addresses the collection
 * and that path plus "/#" a single row by _id. Rows are keyed on the unique id column: an insert
 * carrying the replace flag replaces the row with the same id.
 */
public abstract class BeanContentProvider extends ContentProvider {

    /**
     * A pseudo-column: a caller puts it with a boolean into ContentValues to ask insert for
     * REPLACE; it is stripped before any values reach SQLite.
     */
    private static final String SQL_INSERT_OR_REPLACE = "__sql_insert_or_replace__";

    private static final int ITEMS = 1;
    private static final int ITEM = 2;

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final Uri mContentUri;
    private final String mTable;
    private final String mDefaultSortOrder;
    private final String mContentType;
    private final String mContentItemType;

    private SQLiteOpenHelper mOpenHelper;

    protected BeanContentProvider(Uri contentUri, String table, String defaultSortOrder,
                                  String contentType, String contentItemType) {
        mContentUri = contentUri;
        mTable = table;
        mDefaultSortOrder = defaultSortOrder;
        mContentType = contentType;
        mContentItemType = contentItemType;

        // Only the first path segment is used, so the contract URI is expected to have one; with a
        // segment "article", "article" matches ITEMS and "article/7" ITEM, while "#" accepts
        // digits only.
        String path = contentUri.getPathSegments().get(0);
        mUriMatcher.addURI(contentUri.getAuthority(), path, ITEMS);
        mUriMatcher.addURI(contentUri.getAuthority(), path + "/#", ITEM);
    }

    /**
     * Returns the contract's DbHelper.
     */
    protected abstract SQLiteOpenHelper createOpenHelper(Context context);

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the database on the first
        // getReadableDatabase or getWritableDatabase call.
        mOpenHelper = createOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // No projection map, so aliases and aggregates such as "max(ID) as ID" pass as given.
        qb.setTables(mTable);

        switch (mUriMatcher.match(uri)) {
            case ITEMS:
                break;
            case ITEM:
                selectionArgs = argsWithId(uri, selectionArgs);
                selection = whereWithId(selection);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The order goes verbatim after ORDER BY, so a trailing "limit 0,1" works.
        String orderBy = TextUtils.isEmpty(sortOrder) ? mDefaultSortOrder : sortOrder;
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Lets observers of this URI re-query after notifyChange.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs throw instead of returning null.
        switch (mUriMatcher.match(uri)) {
            case ITEMS:
                return mContentType;
            case ITEM:
                return mContentItemType;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The flag key is removed on a copy, so the caller's ContentValues is left unchanged. The
     * returned URI ends in the new row's _id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Inserts only go to the collection URI; an item URI throws.
        if (mUriMatcher.match(uri) != ITEMS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values = initialValues;
        boolean sqlInsertOrReplace = false;
        // Without the key the caller's values are used directly, and a plain insert is done.
        if (initialValues.containsKey(SQL_INSERT_OR_REPLACE)) {
            sqlInsertOrReplace = initialValues.getAsBoolean(SQL_INSERT_OR_REPLACE);
            values = new ContentValues(initialValues);
            values.remove(SQL_INSERT_OR_REPLACE);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // REPLACE deletes the row holding the same unique id, then writes the new one.
        long rowId = sqlInsertOrReplace
                ? db.replace(mTable, null, values)
                : db.insert(mTable, null, values);

        // insert and replace return -1 on failure.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Notifies the collection URI, not the one passed in, and only after a successful write.
        getContext().getContentResolver().notifyChange(mContentUri, null);
        // Row 12 on a collection URI ending in article gives one ending in article/12.
        return ContentUris.withAppendedId(mContentUri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        // On the collection URI a null selection deletes every row.
        switch (mUriMatcher.match(uri)) {
            case ITEMS:
                count = db.delete(mTable, selection, selectionArgs);
                break;
            case ITEM:
                count = db.delete(mTable, whereWithId(selection), argsWithId(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when no row matched.
        getContext().getContentResolver().notifyChange(mContentUri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // The flag key is not a column.
        if (values.containsKey(SQL_INSERT_OR_REPLACE)) {
            // Copied before removal so the caller's ContentValues keeps the flag.
            values = new ContentValues(values);
            values.remove(SQL_INSERT_OR_REPLACE);
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;

        switch (mUriMatcher.match(uri)) {
            case ITEMS:
                // On the collection URI a null selection updates every row.
                count = db.update(mTable, values, selection, selectionArgs);
                break;
            case ITEM:
                count = db.update(mTable, values, whereWithId(selection),
                        argsWithId(uri, selectionArgs));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(mContentUri, null);
        return count;
    }

    /**
     * Narrows the selection to one _id, bound as the first argument (see argsWithId).
     */
    private static String whereWithId(String selection) {
        String where = BaseColumns._ID + "=?";
        // With a selection "title=?" this yields "_id=? AND (title=?)"; the parentheses keep an OR
        // in the caller's selection from escaping the id test.
        return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static String[] argsWithId(Uri uri, String[] selectionArgs) {
        // Segment 1 is the digits the ITEM pattern matched; for article/7 with args {"x"} the
        // result is {"7", "x"}, the id first to bind the leading _id=?.
        String id = uri.getPathSegments().get(1);
        if (selectionArgs == null) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        args[0] = id;
        System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }
}

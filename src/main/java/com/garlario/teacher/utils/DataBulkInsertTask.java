/*
 * Inserts each ContentValues row into one content URI on an AsyncTask background thread, one
 * insert call per row; the execute parameters are ignored.
 */
package com.garlario.teacher.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

public class DataBulkInsertTask<T> extends AsyncTask<Object,Void,Void> {

    private Context mContext;
    private Uri mUri;
    private ContentValues[] mContents;


    public DataBulkInsertTask(Context context, Uri uri, ContentValues... contents) {
        mContext = context;
        mUri = uri;
        mContents = contents;
    }

    @Override
    protected Void doInBackground(Object... params) {
        // Rows go in array order, an empty array inserts nothing, and no result is returned.
        for (ContentValues content : mContents) {
            mContext.getContentResolver().insert(mUri, content);
        }
        return null;
    }
}

/*
 * Binds the generic provider to the Communication contract's URI, table, default sort order and
 * MIME types.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.CommunicationBean;
import com.garlario.teacher.bean.CommunicationBean.Communication;

/**
 * Serves the Communication table.
 */
public class CommunicationProvider extends BeanContentProvider {

    public CommunicationProvider() {
        super(Communication.CONTENT_URI, Communication.TABLE_NAME, Communication.DEFAULT_SORT_ORDER,
                Communication.CONTENT_TYPE, Communication.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Called once from onCreate; the database itself opens on the first query or write.
        return new CommunicationBean.CommunicationDbHelper(context);
    }
}

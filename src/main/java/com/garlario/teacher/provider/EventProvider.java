/*
 * Binds the generic provider to the Event contract's URI, table, sort order and MIME types.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.EventBean;
import com.garlario.teacher.bean.EventBean.Event;

/**
 * Serves the Event table.
 */
public class EventProvider extends BeanContentProvider {

    public EventProvider() {
        super(Event.CONTENT_URI, Event.TABLE_NAME, Event.DEFAULT_SORT_ORDER,
                Event.CONTENT_TYPE, Event.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Called once from onCreate; the helper opens the database on first query.
        return new EventBean.EventDbHelper(context);
    }
}

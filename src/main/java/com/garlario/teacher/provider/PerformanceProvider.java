/*
 * Connects the Performance content URI to its SQLite table by handing the table's constants to
 * BeanContentProvider, which does the serving, while createOpenHelper supplies the database.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.PerformanceBean;
import com.garlario.teacher.bean.PerformanceBean.Performance;

/**
 * Serves the Performance table.
 */
public class PerformanceProvider extends BeanContentProvider {

    public PerformanceProvider() {
        // The constants are passed in the order the base constructor takes them: URI, table, sort
        // order, then the two MIME types.
        super(Performance.CONTENT_URI, Performance.TABLE_NAME, Performance.DEFAULT_SORT_ORDER,
                Performance.CONTENT_TYPE, Performance.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Each call builds a new helper on the given context.
        return new PerformanceBean.PerformanceDbHelper(context);
    }
}

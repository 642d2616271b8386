/*
 * Binds the generic provider to the Grade contract's URI, table, sort order and MIME types.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.GradeBean;
import com.garlario.teacher.bean.GradeBean.Grade;

/**
 * Serves the Grade table.
 */
public class GradeProvider extends BeanContentProvider {

    public GradeProvider() {
        super(Grade.CONTENT_URI, Grade.TABLE_NAME, Grade.DEFAULT_SORT_ORDER,
                Grade.CONTENT_TYPE, Grade.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Called once from onCreate; the helper opens the database on first query.
        return new GradeBean.GradeDbHelper(context);
    }
}

/*
 * Maps the Week content URI onto its table through BeanContentProvider, which takes the table
 * constants here and gets its database from createOpenHelper.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.WeekBean;
import com.garlario.teacher.bean.WeekBean.Week;

/**
 * Serves the Week table.
 */
public class WeekProvider extends BeanContentProvider {

    public WeekProvider() {
        super(Week.CONTENT_URI, Week.TABLE_NAME, Week.DEFAULT_SORT_ORDER,
                Week.CONTENT_TYPE, Week.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // A new WeekDbHelper is made on each call.
        return new WeekBean.WeekDbHelper(context);
    }
}

/*
 * Connects TeacherNotice's content URI to its SQLite table: the constructor gives
 * BeanContentProvider the URI, table, default sort and MIME types, and createOpenHelper gives it
 * the database.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.TeacherNoticeBean;
import com.garlario.teacher.bean.TeacherNoticeBean.TeacherNotice;

/**
 * Serves the TeacherNotice table.
 */
public class TeacherNoticeProvider extends BeanContentProvider {

    public TeacherNoticeProvider() {
        super(TeacherNotice.CONTENT_URI, TeacherNotice.TABLE_NAME, TeacherNotice.DEFAULT_SORT_ORDER,
                TeacherNotice.CONTENT_TYPE, TeacherNotice.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // A fresh TeacherNoticeDbHelper on every call, opened on the passed context.
        return new TeacherNoticeBean.TeacherNoticeDbHelper(context);
    }
}

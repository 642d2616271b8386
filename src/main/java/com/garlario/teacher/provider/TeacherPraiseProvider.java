/*
 * Serves TeacherPraise rows by handing that table's URI, name, sort order and MIME types to
 * BeanContentProvider, which reaches the database through createOpenHelper.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.TeacherPraiseBean;
import com.garlario.teacher.bean.TeacherPraiseBean.TeacherPraise;

/**
 * Serves the TeacherPraise table.
 */
public class TeacherPraiseProvider extends BeanContentProvider {

    public TeacherPraiseProvider() {
        super(TeacherPraise.CONTENT_URI, TeacherPraise.TABLE_NAME, TeacherPraise.DEFAULT_SORT_ORDER,
                TeacherPraise.CONTENT_TYPE, TeacherPraise.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Builds a new TeacherPraiseDbHelper on each call, using the context supplied by the base.
        return new TeacherPraiseBean.TeacherPraiseDbHelper(context);
    }
}

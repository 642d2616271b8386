/*
 * Maps the StudentCount content URI onto its table. All query and update handling sits in
 * BeanContentProvider, which gets the table constants here and its database from createOpenHelper.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.StudentCountBean;
import com.garlario.teacher.bean.StudentCountBean.StudentCount;

/**
 * Serves the StudentCount table.
 */
public class StudentCountProvider extends BeanContentProvider {

    public StudentCountProvider() {
        super(StudentCount.CONTENT_URI, StudentCount.TABLE_NAME, StudentCount.DEFAULT_SORT_ORDER,
                StudentCount.CONTENT_TYPE, StudentCount.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // A new StudentCountDbHelper is built on every call, on the context the base passes in.
        return new StudentCountBean.StudentCountDbHelper(context);
    }
}

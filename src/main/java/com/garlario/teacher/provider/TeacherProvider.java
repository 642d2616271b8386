/*
 * Serves the Teacher table through BeanContentProvider, passing the table's constants in the
 * constructor and supplying the database helper from createOpenHelper.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.TeacherBean;
import com.garlario.teacher.bean.TeacherBean.Teacher;

/**
 * Serves the Teacher table.
 */
public class TeacherProvider extends BeanContentProvider {

    public TeacherProvider() {
        super(Teacher.CONTENT_URI, Teacher.TABLE_NAME, Teacher.DEFAULT_SORT_ORDER,
                Teacher.CONTENT_TYPE, Teacher.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Every call returns a new TeacherDbHelper on the given context.
        return new TeacherBean.TeacherDbHelper(context);
    }
}

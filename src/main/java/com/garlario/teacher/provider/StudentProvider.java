/*
 * Serves the Student table through BeanContentProvider, giving it the table's constants in the
 * constructor and its database helper in createOpenHelper.
 */
package com.garlario.teacher.provider;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlario.teacher.bean.StudentBean;
import com.garlario.teacher.bean.StudentBean.Student;

/**
 * Serves the Student table.
 */
public class StudentProvider extends BeanContentProvider {

    public StudentProvider() {
        super(Student.CONTENT_URI, Student.TABLE_NAME, Student.DEFAULT_SORT_ORDER,
                Student.CONTENT_TYPE, Student.CONTENT_ITEM_TYPE);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // Each call returns a new helper bound to the given context.
        return new StudentBean.StudentDbHelper(context);
    }
}

/*
 * Maps GradeBean to and from rows with four columns (id, teacher_id, name, description) through a
 * single eagerly created instance returned by getInstance. Both methods use the same column names,
 * so a rename must be made in both.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.GradeBean;

public class GradeBeanConverter extends BaseBeanConverter<GradeBean>{

    private static GradeBeanConverter converter = new GradeBeanConverter();

    private GradeBeanConverter() {}

    public static GradeBeanConverter getInstance() {
        return converter;
    }

    /**
     * 将Bean转化成数据库中需要的ContentValues
     */
    @Override
    public ContentValues convertFromBean(GradeBean bean) {
        ContentValues values = new ContentValues();
        // This flag key is stored with the four columns, so the consumer receives five entries in
        // total.
        values.put("__sql_insert_or_replace__", true);

        values.put("id", bean.getId());
        values.put("teacher_id", bean.getTeacherId());
        values.put("name", bean.getName());
        values.put("description", bean.getDescription());
        return values;
    }

    /**
     * 将数据库中的一行转化成Bean
     */
    @Override
    public GradeBean convertFromCursor(Cursor cursor) {
        GradeBean bean = new GradeBean();
        // Values are found by column name, so the cursor may carry extra columns but must include
        // the four names read here.
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setTeacherId(cursor.getInt(cursor.getColumnIndex("teacher_id")));
        bean.setName(cursor.getString(cursor.getColumnIndex("name")));
        bean.setDescription(cursor.getString(cursor.getColumnIndex("description")));

        return bean;
    }

}

/*
 * Converts a TeacherPraiseBean to and from a storage row through one shared instance, covering
 * only the record id, creation date, child and praise fields. It uses the same column names for
 * those fields as PerformanceBeanConverter but has no attendance or star-list columns.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.TeacherPraiseBean;

public class TeacherPraiseBeanConverter extends BaseBeanConverter<TeacherPraiseBean> {

    private static TeacherPraiseBeanConverter converter = new TeacherPraiseBeanConverter();

    private TeacherPraiseBeanConverter() {
    }

    public static TeacherPraiseBeanConverter getInstance() {
        return converter;
    }

    /**
     * Writes six columns plus the __sql_insert_or_replace__ key set to true. The date goes under
     * created and the praise date under praisedate.
     */
    @Override
    public ContentValues convertFromBean(TeacherPraiseBean teacherPraise) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", teacherPraise.getId());
        values.put("created", teacherPraise.getDate());
        values.put("child_id", teacherPraise.getChildId());
        values.put("praise", teacherPraise.getPraise());
        values.put("praisedate", teacherPraise.getPraiseDate());
        values.put("praise_teacherId", teacherPraise.getPraiseTeacherId());
        return values;
    }

    @Override
    public TeacherPraiseBean convertFromCursor(Cursor cursor) {
        TeacherPraiseBean teacherPraise = new TeacherPraiseBean();
        // id, child_id and praise_teacherId are read with getInt and the three text columns with
        // getString, each looked up by name.
        teacherPraise.setId(cursor.getInt(cursor.getColumnIndex("id")));
        teacherPraise.setDate(cursor.getString(cursor.getColumnIndex("created")));
        teacherPraise.setChildId(cursor.getInt(cursor.getColumnIndex("child_id")));
        teacherPraise.setPraise(cursor.getString(cursor.getColumnIndex("praise")));
        teacherPraise.setPraiseDate(cursor.getString(cursor.getColumnIndex("praisedate")));
        teacherPraise.setPraiseTeacherId(cursor.getInt(cursor.getColumnIndex("praise_teacherId")));
        return teacherPraise;
    }
}

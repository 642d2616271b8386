/*
 * Converts a StudentBean to a ContentValues row and back, through one eagerly built shared
 * instance. Most columns echo the bean field names, but today's in and out times are stored as
 * in_kg and out_kg and the name as student_name. Both methods must keep the same column names for
 * a student to round-trip.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.StudentBean;

public class StudentBeanConverter extends BaseBeanConverter<StudentBean> {

    private static StudentBeanConverter converter = new StudentBeanConverter();

    private StudentBeanConverter() {
    }

    public static StudentBeanConverter getInstance() {
        return converter;
    }

    /**
     * Writes eleven columns plus the __sql_insert_or_replace__ key set to true. These are the same
     * eleven columns that convertFromCursor reads back.
     */
    @Override
    public ContentValues convertFromBean(StudentBean student) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", student.getId());
        values.put("student_name", student.getName());
        values.put("class_id", student.getClassId());
        values.put("sex", student.getSex());
        values.put("birthdate", student.getBirthdate());
        values.put("picture", student.getPicture());
        values.put("class_name", student.getClassName());
        values.put("grade_id", student.getGradeId());
        values.put("kinder_id", student.getKinderId());
        values.put("in_kg", student.getInTimeToday());
        values.put("out_kg", student.getOutTimeToday());
        return values;
    }

    @Override
    public StudentBean convertFromCursor(Cursor cursor) {
        // Lookup is by column name, so column order in the query does not matter. id, class_id,
        // grade_id and kinder_id are read as ints, and the other seven columns as strings.
        StudentBean student = new StudentBean();
        student.setId(cursor.getInt(cursor.getColumnIndex("id")));
        student.setName(cursor.getString(cursor.getColumnIndex("student_name")));
        student.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
        student.setSex(cursor.getString(cursor.getColumnIndex("sex")));
        student.setBirthdate(cursor.getString(cursor.getColumnIndex("birthdate")));
        student.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        student.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
        student.setGradeId(cursor.getInt(cursor.getColumnIndex("grade_id")));
        student.setKinderId(cursor.getInt(cursor.getColumnIndex("kinder_id")));
        student.setInTimeToday(cursor.getString(cursor.getColumnIndex("in_kg")));
        student.setOutTimeToday(cursor.getString(cursor.getColumnIndex("out_kg")));
        return student;
    }
}

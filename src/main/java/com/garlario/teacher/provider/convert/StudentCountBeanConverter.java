/*
 * Maps a StudentCountBean (a student's id, name, class and five tallies) to and from one storage
 * row through a single shared instance. Each tally has its own integer column: the sign-in, photo,
 * work, star and praise counts go to sign_count, photo_count, work_count, star_count and
 * praise_count. convertFromCursor reads the same names back with getInt.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.StudentCountBean;

public class StudentCountBeanConverter extends BaseBeanConverter<StudentCountBean> {

    private static StudentCountBeanConverter converter = new StudentCountBeanConverter();

    private StudentCountBeanConverter() {
    }

    public static StudentCountBeanConverter getInstance() {
        return converter;
    }

    /**
     * The student columns id, student_name and class_id use the same names as in
     * StudentBeanConverter. The extra __sql_insert_or_replace__ key is written as true and never
     * read back.
     */
    @Override
    public ContentValues convertFromBean(StudentCountBean student) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", student.getId());
        values.put("student_name", student.getName());
        values.put("class_id", student.getClassId());
        values.put("sign_count", student.getSignInCountThisMonth());
        values.put("photo_count", student.getPhotoCountThisSemester());
        values.put("work_count", student.getWorksCountThisSemester());
        values.put("star_count", student.getStarCountThisSemester());
        values.put("praise_count", student.getPraiseCountThisSemester());
        return values;
    }

    @Override
    public StudentCountBean convertFromCursor(Cursor cursor) {
        // All eight fields are looked up by column name, so any query that selects these columns
        // works whatever their order.
        StudentCountBean student = new StudentCountBean();
        student.setId(cursor.getInt(cursor.getColumnIndex("id")));
        student.setName(cursor.getString(cursor.getColumnIndex("student_name")));
        student.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
        student.setSignInCountThisMonth(cursor.getInt(cursor.getColumnIndex("sign_count")));
        student.setPhotoCountThisSemester(cursor.getInt(cursor.getColumnIndex("photo_count")));
        student.setWorksCountThisSemester(cursor.getInt(cursor.getColumnIndex("work_count")));
        student.setStarCountThisSemester(cursor.getInt(cursor.getColumnIndex("star_count")));
        student.setPraiseCountThisSemester(cursor.getInt(cursor.getColumnIndex("praise_count")));
        return student;
    }
}

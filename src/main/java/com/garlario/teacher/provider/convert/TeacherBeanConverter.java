/*
 * Converts a TeacherBean to a storage row and back through one shared instance. Simple fields map
 * straight to columns, the active flag is stored as 1 or 0, and the class-and-role list is held as
 * Gson JSON text in myclass_androle. Writing also changes the bean passed in: a null picture is
 * replaced with an empty string before it is stored.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.MyClassAndRoleBean;
import com.garlario.teacher.bean.TeacherBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class TeacherBeanConverter extends BaseBeanConverter<TeacherBean> {

    private static TeacherBeanConverter converter = new TeacherBeanConverter();

    private TeacherBeanConverter() {
    }

    public static TeacherBeanConverter getInstance() {
        return converter;
    }

    @Override
    public ContentValues convertFromBean(TeacherBean teacher) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", teacher.getId());
        values.put("kg_id", teacher.getKindergartenId());
        values.put("name", teacher.getName());
        values.put("work_phone", teacher.getWorkPhone());
        values.put("cell_phone", teacher.getCellPhone());
        values.put("email", teacher.getEmail());
        values.put("description", teacher.getDescription());
        // When the teacher is active, the second put on the same key overwrites this 0, so the
        // column holds exactly 1 or 0.
        values.put("active", 0);
        if (teacher.getActive()) {
            values.put("active", 1);
        }
        // The picture is set on the caller's bean rather than only in values, so the bean keeps
        // the empty string after the call. The stored column is never NULL, which means a teacher
        // saved with no picture reads back with "" rather than null.
        if (teacher.getPicture() == null)
            teacher.setPicture("");
        values.put("picture", teacher.getPicture());
        values.put("grade_id", teacher.getGradeId());
        values.put("grade_name", teacher.getGradeName());
        values.put("class_id", teacher.getClassId());
        values.put("class_name", teacher.getClassName());
        // A null list is written as the text "null" and an empty list as "[]".
        Gson gson = new Gson();
        values.put("myclass_androle", gson.toJson(teacher.getMyClassAndRole()));
        return values;
    }

    @Override
    public TeacherBean convertFromCursor(Cursor cursor) {
        TeacherBean teacher = new TeacherBean();
        teacher.setId(cursor.getInt(cursor.getColumnIndex("id")));
        teacher.setKindergartenId(cursor.getInt(cursor.getColumnIndex("kg_id")));
        teacher.setName(cursor.getString(cursor.getColumnIndex("name")));
        teacher.setWorkPhone(cursor.getString(cursor.getColumnIndex("work_phone")));
        teacher.setCellPhone(cursor.getString(cursor.getColumnIndex("cell_phone")));
        teacher.setEmail(cursor.getString(cursor.getColumnIndex("email")));
        teacher.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        // Any non-zero active value reads back as true; for example, 1 gives true and 0 gives
        // false.
        teacher.setActive(true);
        if (cursor.getInt(cursor.getColumnIndex("active")) == 0)
            teacher.setActive(false);
        teacher.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        teacher.setGradeId(cursor.getInt(cursor.getColumnIndex("grade_id")));
        teacher.setGradeName(cursor.getString(cursor.getColumnIndex("grade_name")));
        teacher.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
        teacher.setClassName(cursor.getString(cursor.getColumnIndex("class_name")));
        // The JSON text written by convertFromBean; its "null" reads back as no list.
        teacher.setMyClassAndRole(new Gson().<ArrayList<MyClassAndRoleBean>>fromJson(
                cursor.getString(cursor.getColumnIndex("myclass_androle")),
                new TypeToken<ArrayList<MyClassAndRoleBean>>() {}.getType()));
        return teacher;
    }
}

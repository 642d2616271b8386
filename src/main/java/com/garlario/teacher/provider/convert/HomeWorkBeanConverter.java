package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.HomeWorkBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeWorkBeanConverter extends BaseBeanConverter<HomeWorkBean>{

    private static HomeWorkBeanConverter converter = new HomeWorkBeanConverter();
    /**
     * hw_date is stored as text in this pattern: a four-digit year, then two-digit month and day,
     * each followed by its Chinese unit character, then the time. Reading and writing must use the
     * same pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    private HomeWorkBeanConverter() {}

    public static HomeWorkBeanConverter getInstance() {
        return converter;
    }

    /**
     * 将Bean转化成数据库中需要的ContentValues
     */
    @Override
    public ContentValues convertFromBean(HomeWorkBean bean) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);

        values.put("id", bean.getId());
        values.put("class_id", bean.getClassId());
        // A missing date becomes the current time and is also set on the bean.
        if(bean.getDate() == null){
            bean.setDate(new Date());
        }
        values.put("hw_date", format.format(bean.getDate()));
        values.put("descriptiom", bean.getDescription());
        values.put("teacher_id", bean.getTeacherId());
        values.put("picture", bean.getPicture());
        return values;
    }

    /**
     * 将数据库中的一行转化成Bean
     */
    @Override
    public HomeWorkBean convertFromCursor(Cursor cursor) {
        HomeWorkBean bean = new HomeWorkBean();
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
        // If the stored text does not match the pattern, the error is only printed, and the new
        // bean keeps whatever date it started with.
        try {
            bean.setDate(format.parse(cursor.getString(cursor.getColumnIndex("hw_date"))));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The column name descriptiom must stay identical to the name written in convertFromBean.
        bean.setDescription(cursor.getString(cursor.getColumnIndex("descriptiom")));
        bean.setTeacherId(cursor.getInt(cursor.getColumnIndex("teacher_id")));
        bean.setPicture(cursor.getString(cursor.getColumnIndex("picture")));

        return bean;
    }
}

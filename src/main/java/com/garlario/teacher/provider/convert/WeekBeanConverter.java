/*
 * Converts a WeekBean to a storage row and back through one shared instance. Its start and end
 * Date values are turned into text in the pattern yyyy-MM-dd HH:mm:ss and parsed from that text on
 * the way back. Precision below one second is lost: a time carrying 250 milliseconds is stored to
 * the second and reads back with those milliseconds dropped.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.WeekBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeekBeanConverter extends BaseBeanConverter<WeekBean> {

    private static WeekBeanConverter converter = new WeekBeanConverter();

    private WeekBeanConverter() {
    }

    public static WeekBeanConverter getInstance() {
        return converter;
    }

    @Override
    public ContentValues convertFromBean(WeekBean weekBean) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", weekBean.getId());
        // A new SimpleDateFormat is made on each call because that class keeps mutable parsing
        // state, is not thread-safe, and this converter instance is shared. It formats in the
        // device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        values.put("start_date", dateFormat.format(weekBean.getStartDate()));
        values.put("end_date", dateFormat.format(weekBean.getEndDate()));
        values.put("description", weekBean.getDescription());
        values.put("week_type", weekBean.getType());
        values.put("class_id", weekBean.getClassId());
        return values;
    }

    @Override
    public WeekBean convertFromCursor(Cursor cursor) {
        WeekBean weekBean = new WeekBean();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        weekBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        weekBean.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
        // If parsing fails, the dates fall back to the current time. Start is parsed first, so a
        // bad start leaves both dates at now, while a bad end after a good start keeps the parsed
        // start and sets only end to now.
        Date startDate = new Date(System.currentTimeMillis());
        Date endDate = new Date(System.currentTimeMillis());
        try {
            startDate = dateFormat.parse(cursor.getString(cursor.getColumnIndex("start_date")));
            endDate = dateFormat.parse(cursor.getString(cursor.getColumnIndex("end_date")));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        weekBean.setStartDate(startDate);
        weekBean.setEndDate(endDate);
        weekBean.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        weekBean.setType(cursor.getString(cursor.getColumnIndex("week_type")));
        return weekBean;
    }
}

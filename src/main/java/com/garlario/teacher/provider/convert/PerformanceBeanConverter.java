/*
 * Converts a PerformanceBean to ContentValues for storage and rebuilds it from a Cursor row, using
 * the one shared instance from getInstance. Scalar fields map one to one onto columns. The star
 * list has no column type of its own, so it is written as Gson JSON text into starList and parsed
 * back with a TypeToken. The column names created, child_id, praise, praisedate and
 * praise_teacherId match those used by TeacherPraiseBeanConverter.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.PerformanceBean;
import com.garlario.teacher.bean.StarBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PerformanceBeanConverter extends BaseBeanConverter<PerformanceBean> {

    private static PerformanceBeanConverter converter = new PerformanceBeanConverter();

    private PerformanceBeanConverter() {
    }

    public static PerformanceBeanConverter getInstance() {
        return converter;
    }

    @Override
    public ContentValues convertFromBean(PerformanceBean performanceBean) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", performanceBean.getId());
        values.put("created", performanceBean.getDate());
        values.put("child_id", performanceBean.getChildId());
        values.put("in_time", performanceBean.getInTime());
        values.put("in_teacherId", performanceBean.getInTeacherId());
        values.put("out_time", performanceBean.getOutTime());
        values.put("out_teacherId", performanceBean.getOutTeacherId());
        values.put("praise", performanceBean.getPraise());
        values.put("praisedate", performanceBean.getPraiseDate());
        values.put("praise_teacherId", performanceBean.getPraiseTeacherId());
        // Gson turns the list into a JSON array string. A null list becomes the text "null", and
        // an empty list becomes "[]".
        Gson gson = new Gson();
        values.put("starList", gson.toJson(performanceBean.getStarList()));

        return values;
    }

    @Override
    public PerformanceBean convertFromCursor(Cursor cursor) {
        PerformanceBean performanceBean = new PerformanceBean();
        // Each value is fetched by column name, so the order of columns in the query does not
        // matter, but every column named here must be present in the cursor.
        performanceBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        performanceBean.setDate(cursor.getString(cursor.getColumnIndex("created")));
        performanceBean.setChildId(cursor.getInt(cursor.getColumnIndex("child_id")));
        performanceBean.setInTime(cursor.getString(cursor.getColumnIndex("in_time")));
        performanceBean.setInTeacherId(cursor.getInt(cursor.getColumnIndex("in_teacherId")));
        performanceBean.setOutTime(cursor.getString(cursor.getColumnIndex("out_time")));
        performanceBean.setOutTeacherId(cursor.getInt(cursor.getColumnIndex("out_teacherId")));
        performanceBean.setPraise(cursor.getString(cursor.getColumnIndex("praise")));
        performanceBean.setPraiseDate(cursor.getString(cursor.getColumnIndex("praisedate")));
        performanceBean.setPraiseTeacherId(cursor.getInt(cursor.getColumnIndex("praise_teacherId")));

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type that erasure would
        // otherwise lose, so Gson builds StarBean objects rather than generic maps. Stored "null"
        // text or a NULL column yields a null list.
        Type type = new TypeToken<ArrayList<StarBean>>() {
        }.getType();
        ArrayList<StarBean> starBeans = gson.fromJson(cursor.getString(cursor.getColumnIndex("starList")), type);
        performanceBean.setStarList(starBeans);
        return performanceBean;
    }
}

/*
 * Maps BulletinsBean to and from rows through one shared instance, and reuses two columns for
 * other data: approved carries the class id and source_id carries the broadcast flag. Writing
 * turns null text into empty strings and null flags into 0. Reading turns any nonzero flag into
 * true.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.BulletinsBean;

public class BulletinsBeanConverter extends BaseBeanConverter<BulletinsBean>{

    private static BulletinsBeanConverter converter = new BulletinsBeanConverter();

    private BulletinsBeanConverter() {}

    public static BulletinsBeanConverter getInstance() {
        return converter;
    }

    /**
     * 将Bean转化成数据库中需要的ContentValues
     */
    @Override
    public ContentValues convertFromBean(BulletinsBean bean) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", bean.getId());
        values.put("kg_id", bean.getKindergartenId());
        values.put("title", bean.getTitle());
        values.put("detail", bean.getDetail());
        values.put("approved", bean.getClassId()); // approved列存放班级Id
        // The null picture and timestamp are replaced on the caller's bean, not only in the
        // values, so the bean no longer holds null after this call.
        if(bean.getPicture() == null)
            bean.setPicture("");
        values.put("picture", bean.getPicture());
        if(bean.getTimeStamp() == null){
            bean.setTimeStamp("");
        }
        values.put("created", bean.getTimeStamp());
        // Published is stored as 1 only when it is exactly true; null and false both become 0, so
        // a bean written with null reads back as false.
        if(bean.getPublished() != null){
            if (bean.getPublished()==true) {
                values.put("published", 1);
            } else {
                values.put("published", 0);
            }
        }else{
            values.put("published", 0);
        }
        // The broadcast flag goes into source_id by the same rule: true gives 1, and null or false
        // give 0.
        if(bean.getIsBroadcast() != null){
            if (bean.getIsBroadcast()==true) {
                values.put("source_id", 1);
            } else {
                values.put("source_id", 0);
            }
        }else{
            values.put("source_id", 0);
        }

        return values;
    }

    /*
	 * get single bulletin object from database
	 */
    @Override
    public BulletinsBean convertFromCursor(Cursor cursor) {
        BulletinsBean bean = new BulletinsBean();
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setKindergartenId(cursor.getInt(cursor.getColumnIndex("kg_id")));
        bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bean.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
        bean.setClassId(cursor.getInt(cursor.getColumnIndex("approved"))); // 查询后绑定班级Id
        bean.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        bean.setTimeStamp(cursor.getString(cursor.getColumnIndex("created")));
        int published = cursor.getInt(cursor.getColumnIndex("published"));
        bean.setPublished(true);
        if (published == 0) {
            bean.setPublished(false);
        }
        // Any nonzero source_id reads back as broadcast, so a row written with true (1) returns
        // true and one written with null (0) returns false.
        int sourceId = cursor.getInt(cursor.getColumnIndex("source_id"));
        bean.setIsBroadcast(true);
        if (sourceId == 0) {
            bean.setIsBroadcast(false);
        }

        return bean;
    }
}

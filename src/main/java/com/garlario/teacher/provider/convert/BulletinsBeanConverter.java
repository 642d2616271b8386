package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.BulletinsBean;

/**
 * Maps BulletinsBean to bulletin rows. The class id is kept in the approved column, and the
 * broadcast flag is kept in source_id.
 */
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
    public ContentValues convertFromBean(BulletinsBean bettle) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", bettle.getId());
        values.put("kg_id", bettle.getKindergartenId());
        values.put("title", bettle.getTitle());
        values.put("detail", bettle.getDetail());
        values.put("approved", bettle.getClassId()); // approved列存放班级Id
        // A null picture or timestamp is stored as an empty string, and the same empty string is
        // written back into the passed bean.
        if(bettle.getPicture() == null)
            bettle.setPicture("");
        values.put("picture", bettle.getPicture());
        if(bettle.getTimeStamp() == null){
            bettle.setTimeStamp("");
        }
        values.put("created", bettle.getTimeStamp());
        // published is always stored as 1 or 0; a null flag is stored as 0, the same as false.
        if(bettle.getPublished() != null){
            if (bettle.getPublished()==true) {
                values.put("published", 1);
            } else {
                values.put("published", 0);
            }
        }else{
            values.put("published", 0);
        }
        // The broadcast flag is stored in source_id as 1 or 0, and null counts as 0.
        if(bettle.getIsBroadcast() != null){
            if (bettle.getIsBroadcast()==true) {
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
	 * get single bettle object from database
	 */
    @Override
    public BulletinsBean convertFromCursor(Cursor cursor) {
        BulletinsBean bettle = new BulletinsBean();
        bettle.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bettle.setKindergartenId(cursor.getInt(cursor.getColumnIndex("kg_id")));
        bettle.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bettle.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
        bettle.setClassId(cursor.getInt(cursor.getColumnIndex("approved"))); // 查询后绑定班级Id
        bettle.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        bettle.setTimeStamp(cursor.getString(cursor.getColumnIndex("created")));
        int published = cursor.getInt(cursor.getColumnIndex("published"));
        // Reading back, any nonzero published or source_id gives true; only 0 gives false.
        bettle.setPublished(true);
        if (published == 0) {
            bettle.setPublished(false);
        }
        int source_Id = cursor.getInt(cursor.getColumnIndex("source_id"));
        bettle.setIsBroadcast(true);
        if (source_Id == 0) {
            bettle.setIsBroadcast(false);
        }

        return bettle;
    }
}

/*
 * Maps NewsBean to and from rows through one shared instance, tying each written row to the
 * teacher logged in when it is written. convertFromBean turns a null timestamp into an empty
 * string, stores the my-praise flag as 1 or 0 and adds the logged teacher's id. convertFromCursor
 * turns approved, published and ismypraise back into booleans and copies loggedid into the bean.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.bean.NewsBean;

public class NewsBeanConverter extends BaseBeanConverter<NewsBean>{

    private static NewsBeanConverter converter = new NewsBeanConverter();

    private NewsBeanConverter() {}

    public static NewsBeanConverter getInstance() {
        return converter;
    }

    /**
     * 将Bean转化成数据库中需要的ContentValues
     */
    @Override
    public ContentValues convertFromBean(NewsBean bean) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);

        values.put("id", bean.getId());
        values.put("kg_id", bean.getKindergartenId());
        // The empty-string default is also set on the caller's bean, so its timestamp is no longer
        // null after the call.
        if(bean.getTimeStamp() == null){
            bean.setTimeStamp("");
        }
        values.put("created", bean.getTimeStamp());
        values.put("title", bean.getTitle());
        values.put("detail", bean.getDetail());
        values.put("approved", bean.getApproved());
        values.put("published", bean.getPublished());
        values.put("source_id", bean.getSourceId());
        values.put("source_name", bean.getSourceName());
        values.put("picture", bean.getPicture());
        values.put("praisename", bean.getPraiseName());
        values.put("praisecount", bean.getPraiseCount());
        values.put("clickcount", bean.getClickCount());
        // Stored as 1 for true and 0 for false; the read side turns it back with a
        // greater-than-zero test.
        values.put("ismypraise", bean.getIsMyPraise()?1:0);
        values.put("lastdate", bean.getLastDate());
        // The id comes from AppContext's logged-in teacher rather than from the bean, so the
        // stored value depends on who is logged in when the conversion runs.
        values.put("loggedid", AppContext.getInstance().getLoggedTeacher().getId());
        return values;
    }

    /**
     * 将数据库中的一行转化成Bean
     */
    @Override
    public NewsBean convertFromCursor(Cursor cursor) {
        NewsBean bean = new NewsBean();
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setKindergartenId(cursor.getInt(cursor.getColumnIndex("kg_id")));
        bean.setTimeStamp(cursor.getString(cursor.getColumnIndex("created")));
        bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bean.setDetail(cursor.getString(cursor.getColumnIndex("detail")));

        // Any nonzero approved or published value reads back as true; only 0 gives false.
        int approved = cursor.getInt(cursor.getColumnIndex("approved"));
        bean.setApproved(true);
        if(approved == 0)
            bean.setApproved(false);

        int published = cursor.getInt(cursor.getColumnIndex("published"));
        bean.setPublished(true);
        if(published == 0)
            bean.setPublished(false);

        bean.setSourceId(cursor.getInt(cursor.getColumnIndex("source_id")));
        bean.setSourceName(cursor.getString(cursor.getColumnIndex("source_name")));
        bean.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        bean.setPraiseName(cursor.getString(cursor.getColumnIndex("praisename")));

        bean.setPraiseCount(cursor.getInt(cursor.getColumnIndex("praisecount")));
        bean.setClickCount(cursor.getInt(cursor.getColumnIndex("clickcount")));
        // ismypraise is true only for values above 0, so 1 gives true and 0 or a negative value
        // gives false.
        bean.setIsMyPraise(cursor.getInt(cursor.getColumnIndex("ismypraise"))>0);
        bean.setLastDate(cursor.getString(cursor.getColumnIndex("lastdate")));
        bean.setLoggedID(cursor.getInt(cursor.getColumnIndex("loggedid")));
        return bean;
    }
}

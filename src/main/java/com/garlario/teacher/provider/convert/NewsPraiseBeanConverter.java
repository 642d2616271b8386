/*
 * Builds partial-row values for news praise data: convertFromBean writes only the id, praise name,
 * praise and click counts, the my-praise flag, the date and the logged teacher's id, under an
 * update key. convertFromCursor reads praiseid and date, which convertFromBean never writes, so
 * its cursor must supply those columns.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.bean.NewsPraiseBean;

/**
 * 更新功能的Converter, 更新指定行部分的字段
 */
public class NewsPraiseBeanConverter extends BaseBeanConverter<NewsPraiseBean>{

    private static NewsPraiseBeanConverter converter = new NewsPraiseBeanConverter();

    private NewsPraiseBeanConverter() {
    }

    public static NewsPraiseBeanConverter getInstance() {
        return converter;
    }

    /**
     * 构建ContentValue用于更新的值
     */
    @Override
    public ContentValues convertFromBean(NewsPraiseBean bean) {
        ContentValues values = new ContentValues();
        // This key differs from the insert-or-replace key the other converters put, and only the
        // columns below travel with it.
        values.put("__sql_update__", true);
        values.put("id", bean.getId());
        values.put("praisename", bean.getPraiseName());
        values.put("praisecount", bean.getPraiseCount());
        values.put("clickcount", bean.getClickCount());
        values.put("ismypraise", bean.getIsMyPraise()?1:0);
        // The bean's date is written to the lastdate column, while the read side takes it from a
        // column named date.
        values.put("lastdate", bean.getDate());
        // As in the news converter, loggedid is the logged-in teacher's id from AppContext, not a
        // bean field.
        values.put("loggedid", AppContext.getInstance().getLoggedTeacher().getId());

        return values;
    }

    /**
     * 将数据库中的一行转化成Bean
     */
    @Override
    public NewsPraiseBean convertFromCursor(Cursor cursor) {
        NewsPraiseBean bean = new NewsPraiseBean();
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setPraiseId(cursor.getInt(cursor.getColumnIndex("praiseid")));
        bean.setPraiseName(cursor.getString(cursor.getColumnIndex("praisename")));
        bean.setPraiseCount(cursor.getInt(cursor.getColumnIndex("praisecount")));
        bean.setClickCount(cursor.getInt(cursor.getColumnIndex("clickcount")));
        bean.setIsMyPraise(cursor.getInt(cursor.getColumnIndex("ismypraise"))>0);
        bean.setDate(cursor.getString(cursor.getColumnIndex("date")));

        bean.setLoggedID(cursor.getInt(cursor.getColumnIndex("loggedid")));
        return bean;
    }
}

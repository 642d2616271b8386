/*
 * Maps a NewsTypeBean to a ContentValues row and back, pairing the bean fields with the columns
 * id, news_type and CategoryId. One eagerly created instance is shared through getInstance, and
 * because the converter keeps no state, every caller gets that same object.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.NewsTypeBean;

public class NewsTypeBeanConverter extends BaseBeanConverter<NewsTypeBean> {

    private static NewsTypeBeanConverter converter = new NewsTypeBeanConverter();

    private NewsTypeBeanConverter() {
    }

    public static NewsTypeBeanConverter getInstance() {
        return converter;
    }

    /**
     * Besides the three columns, it adds the __sql_insert_or_replace__ key set to true.
     * convertFromCursor never reads that key back.
     */
    @Override
    public ContentValues convertFromBean(NewsTypeBean newsType) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", newsType.getId());
        values.put("news_type", newsType.getType());
        values.put("CategoryId", newsType.getCategoryId());
        return values;
    }

    @Override
    public NewsTypeBean convertFromCursor(Cursor cursor) {
        NewsTypeBean newsType = new NewsTypeBean();
        newsType.setId(cursor.getInt(cursor.getColumnIndex("id")));
        newsType.setCategoryId(cursor.getInt(cursor.getColumnIndex("CategoryId")));
        newsType.setType(cursor.getString(cursor.getColumnIndex("news_type")));
        return newsType;
    }
}

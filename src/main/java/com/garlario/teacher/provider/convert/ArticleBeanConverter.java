/*
 * Maps ArticleBean to and from database rows through one shared, eagerly created converter.
 * convertFromBean builds ContentValues keyed by column name for writing, and convertFromCursor
 * rebuilds a bean from the current cursor row using the same column names. Both methods must use
 * matching column names, or a written field will not come back when read.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.ArticleBean;

public class ArticleBeanConverter extends BaseBeanConverter<ArticleBean>{

    private static ArticleBeanConverter converter = new ArticleBeanConverter();

    private ArticleBeanConverter() {}

    public static ArticleBeanConverter getInstance() {
        return converter;
    }

    /**
     * 将Bean转化成数据库中需要的ContentValues
     */
    @Override
    public ContentValues convertFromBean(ArticleBean bean) {
        ContentValues values = new ContentValues();
        // The flag key travels in the same ContentValues as the columns, so whatever consumes
        // these values receives it next to the article data.
        values.put("__sql_insert_or_replace__", true);

        values.put("id", bean.getId());
        values.put("kg_id", bean.getKindergartenId());
        values.put("type_id", bean.getTypeId());
        // A null date is replaced by an empty string on the bean itself, so the caller's bean is
        // changed as a side effect.
        if(bean.getDateTime() == null){
            bean.setDateTime("");
        }
        values.put("date_time", bean.getDateTime());
        values.put("title", bean.getTitle());
        values.put("author", bean.getAuthor());
        values.put("detail", bean.getDetail());
        values.put("category_id", bean.getCategoryId());
        values.put("published", bean.getPublished());
        values.put("picture", bean.getPicture());
        values.put("video", bean.getVideo());
        return values;
    }

    /**
     * 将数据库中的一行转化成Bean
     */
    @Override
    public ArticleBean convertFromCursor(Cursor cursor) {
        ArticleBean bean = new ArticleBean();

        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setKindergartenId(cursor.getInt(cursor.getColumnIndex("kg_id")));
        bean.setTypeId(cursor.getInt(cursor.getColumnIndex("type_id")));
        bean.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
        bean.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        bean.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        bean.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
        bean.setCategoryId(cursor.getInt(cursor.getColumnIndex("category_id")));

        // Any nonzero stored value reads back as published and only 0 gives false; for example, 1
        // and 2 both become true.
        int published = cursor.getInt(cursor.getColumnIndex("published"));
        bean.setPublished(true);
        if (published == 0) {
            bean.setPublished(false);
        }

        bean.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
        bean.setVideo(cursor.getString(cursor.getColumnIndex("video")));

        return bean;
    }
}

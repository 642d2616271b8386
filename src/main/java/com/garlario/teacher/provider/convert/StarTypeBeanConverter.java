/*
 * Maps StarTypeBean to and from storage rows through one shared instance. It pairs id with id,
 * type with star_type and the kindergarten id with kg_id.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.StarTypeBean;

public class StarTypeBeanConverter extends BaseBeanConverter<StarTypeBean> {

    private static StarTypeBeanConverter converter = new StarTypeBeanConverter();

    private StarTypeBeanConverter() {
    }

    public static StarTypeBeanConverter getInstance() {
        return converter;
    }

    /**
     * Adds the __sql_insert_or_replace__ key set to true alongside the three columns.
     * convertFromCursor reads only the three columns, so that key never reaches the bean.
     */
    @Override
    public ContentValues convertFromBean(StarTypeBean starType) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", starType.getId());
        values.put("star_type", starType.getType());
        values.put("kg_id", starType.getKindergartenId());
        return values;
    }

    @Override
    public StarTypeBean convertFromCursor(Cursor cursor) {
        StarTypeBean starType = new StarTypeBean();
        starType.setId(cursor.getInt(cursor.getColumnIndex("id")));
        starType.setKindergartenId(cursor.getInt(cursor.getColumnIndex("kg_id")));
        starType.setType(cursor.getString(cursor.getColumnIndex("star_type")));
        return starType;
    }
}

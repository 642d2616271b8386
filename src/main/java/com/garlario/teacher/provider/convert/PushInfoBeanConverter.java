/*
 * Translates PushInfoBean objects to and from rows with the columns ID, Title, Text, Tags, Type,
 * Date, Read and LoggedID, through one shared instance. Writing stamps each row with the id of the
 * teacher currently logged in through AppContext, so convertFromBean needs a logged-in teacher
 * when it is called. Reading copies that id back into the bean as its LoggedID.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.AppContext;
import com.garlario.teacher.bean.PushInfoBean;

public class PushInfoBeanConverter extends BaseBeanConverter<PushInfoBean> {

    private static PushInfoBeanConverter converter = new PushInfoBeanConverter();

    private PushInfoBeanConverter() {
    }

    public static PushInfoBeanConverter getInstance() {
        return converter;
    }

    @Override
    public ContentValues convertFromBean(PushInfoBean pushinfo) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("ID", pushinfo.getId());
        values.put("Title", pushinfo.getTitle());
        values.put("Text", pushinfo.getText());
        values.put("Tags", pushinfo.getTags());
        values.put("Type", pushinfo.getType());
        values.put("Date", pushinfo.getDate());
        // The read value is boxed so that the Integer overload of ContentValues.put is chosen.
        values.put("Read", Integer.valueOf(pushinfo.getRead()));
        values.put("LoggedID", AppContext.getInstance().getLoggedTeacher().getId());
        return values;
    }

    @Override
    public PushInfoBean convertFromCursor(Cursor cursor) {
        PushInfoBean pushinfo = new PushInfoBean();
        pushinfo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
        pushinfo.setType(cursor.getInt(cursor.getColumnIndex("Type")));
        pushinfo.setText(cursor.getString(cursor.getColumnIndex("Text")));
        pushinfo.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        pushinfo.setTags(cursor.getString(cursor.getColumnIndex("Tags")));
        pushinfo.setDate(cursor.getString(cursor.getColumnIndex("Date")));
        // A NULL Read column skips the setter, leaving the bean's read value as the bean itself
        // initialises it, instead of calling getInt on NULL.
        if (!cursor.isNull(cursor.getColumnIndex("Read"))) {
            pushinfo.setRead(cursor.getInt(cursor.getColumnIndex("Read")));
        }
        pushinfo.setLoggedID(cursor.getInt(cursor.getColumnIndex("LoggedID")));
        return pushinfo;
    }
}

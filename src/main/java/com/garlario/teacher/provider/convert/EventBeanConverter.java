/*
 * Maps EventBean to and from rows through one shared instance, copying the title, detail,
 * deadline, guardian limit, timestamp and picture as they are. The published flag is the only
 * converted field: it is written as 1 or 0 and read back as true only for 1.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.EventBean;

public class EventBeanConverter extends BaseBeanConverter<EventBean>{
	private static EventBeanConverter converter = new EventBeanConverter();
    
    private EventBeanConverter(){};
    
    public static EventBeanConverter getInstance() {
        return converter;
    }
    public ContentValues convertFromBean(EventBean jb) {

        ContentValues values = new ContentValues();
        // The flag key travels with the column values, so whatever receives this ContentValues
        // gets it beside the event data.
        values.put("__sql_insert_or_replace__", true);

        values.put("id", jb.getId());
        values.put("kg_id", jb.getKindergartenId());
        values.put("title", jb.getTitle());
        // No null defaults are applied here, so a null text property is written as a null value.
        values.put("signup_deadline", jb.getSignupDeadline());
        values.put("detail", jb.getDetail());
        values.put("max_guardians", jb.getMaxGuardians());
        values.put("time_stamp", jb.getTimestamp());
        values.put("picture", jb.getPicture());
        if (jb.getPublished()) {
			values.put("published", 1);
		} else {
			values.put("published", 0);
		}
        return values;
};
public EventBean convertFromCursor(Cursor cursor) {
    EventBean jb = new EventBean();
    jb.setId(cursor.getInt(cursor.getColumnIndex("id")));
    jb.setKindergartenId(cursor.getInt(cursor.getColumnIndex("kg_id")));
    jb.setTitle(cursor.getString(cursor.getColumnIndex("title")));
    jb.setSignupDeadline(cursor.getString(cursor.getColumnIndex("signup_deadline")));
    jb.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
    jb.setMaxGuardians(cursor.getInt(cursor.getColumnIndex("max_guardians")));
    jb.setTimestamp(cursor.getString(cursor.getColumnIndex("time_stamp")));
    jb.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
    

    // Only 1 reads back as published; 0 or any other stored number yields false, so 2 becomes
    // false.
    if (cursor.getInt(cursor.getColumnIndex("published")) == 1) {
		jb.setPublished(true);
	} else {
		jb.setPublished(false);
	}

    return jb;
}
}

/*
 * Converts a TeacherNoticeBean to a storage row and back through one shared instance, mapping
 * title, detail, sender, send time, kindergarten and broadcast flag onto columns. The broadcast
 * flag is a nullable Boolean on the bean but an integer in the row. Writing collapses it to 1 or 0
 * and reading expands it back, so an unset flag becomes false after a round trip.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.TeacherNoticeBean;

public class TeacherNoticeBeanConverter extends BaseBeanConverter<TeacherNoticeBean> {

    private static TeacherNoticeBeanConverter converter = new TeacherNoticeBeanConverter();

    private TeacherNoticeBeanConverter() {
    }

    public static TeacherNoticeBeanConverter getInstance() {
        return converter;
    }

    @Override
    public ContentValues convertFromBean(TeacherNoticeBean teacherNotice) {
        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);
        values.put("id", teacherNotice.getId());
        values.put("title", teacherNotice.getTitle());
        values.put("detail", teacherNotice.getDetail());
        values.put("sender_id", teacherNotice.getSenderId());
        // The send time is stored under sender_time, not send_time, and convertFromCursor reads
        // the same name.
        values.put("sender_time", teacherNotice.getSendTime());
        values.put("kindergarten_id", teacherNotice.getKindergartenId());
        values.put("sender_name", teacherNotice.getSenderName());
        // The null check comes first because unboxing a null Boolean would throw. Null and false
        // both store 0.
        if (teacherNotice.getIsBroadcast() != null && teacherNotice.getIsBroadcast()) {
            values.put("is_broadcast", 1);
        } else {
            values.put("is_broadcast", 0);
        }
        return values;
    }

    @Override
    public TeacherNoticeBean convertFromCursor(Cursor cursor) {
        TeacherNoticeBean teacherNotice = new TeacherNoticeBean();
        teacherNotice.setId(cursor.getInt(cursor.getColumnIndex("id")));
        teacherNotice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        teacherNotice.setDetail(cursor.getString(cursor.getColumnIndex("detail")));
        teacherNotice.setSenderId(cursor.getInt(cursor.getColumnIndex("sender_id")));
        teacherNotice.setSendTime(cursor.getString(cursor.getColumnIndex("sender_time")));
        teacherNotice.setKindergartenId(cursor.getInt(cursor.getColumnIndex("kindergarten_id")));
        teacherNotice.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
        // Only 0 gives false; any other stored number, such as 1, gives true.
        int broadcast = cursor.getInt(cursor.getColumnIndex("is_broadcast"));
        teacherNotice.setIsBroadcast(true);
        if (broadcast == 0)
            teacherNotice.setIsBroadcast(false);
        return teacherNotice;
    }
}

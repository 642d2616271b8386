/*
 * Maps CommunicationBean to and from rows through one shared instance, pairing each bean property
 * with a column such as guardian_id or teacher_replied. When writing, a null teacher id, child id
 * or reply time becomes 0, 0 or an empty string, both in the values and on the bean. The replied
 * flag is stored as 1 or 0.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.CommunicationBean;

public class CommunicationBeanConverter extends BaseBeanConverter<CommunicationBean>{
	private static CommunicationBeanConverter converter = new CommunicationBeanConverter();
    private Integer GuardianId;
    private String Message;
    private String MessageTimestamp;
    private Integer TeacherId;
    private String ReplyTimestamp;
    private Integer ChildId;
    private Boolean TeacherReplied;
    
    private CommunicationBeanConverter(){};
    
    public static CommunicationBeanConverter getInstance() {
        return converter;
    }
    public ContentValues convertFromBean(CommunicationBean jb) {

        ContentValues values = new ContentValues();
        values.put("__sql_insert_or_replace__", true);

        values.put("id", jb.getId());
        values.put("guardian_id", jb.getGuardianId());
        values.put("message", jb.getMessage());
        values.put("message_time_stamp", jb.getMessageTimestamp());
        // These defaults are set on the caller's bean, so after the call its teacher and child ids
        // are 0 rather than null, and reading the row back gives the same 0.
        if(jb.getTeacherId() == null) {
        	jb.setTeacherId(0);
        }
        values.put("teacher_id", jb.getTeacherId());
        if(jb.getReplyTimestamp()==null){
        	jb.setReplyTimestamp("");
        }
        values.put("reply_time_stamp", jb.getReplyTimestamp());
        if(jb.getChildId() == null) {
        	jb.setChildId(0);
        }
        // The column name chid_id is spelled this way in both directions, so the write key and the
        // read key must change together.
        values.put("chid_id", jb.getChildId());
        values.put("name", jb.getName());
        values.put("picture", jb.getPicture());
        values.put("classid", jb.getClassID());
        // Null is checked first, so an unset flag is stored as 0 instead of being unboxed.
        if (jb.getTeacherReplied() != null && jb.getTeacherReplied()) {
			values.put("teacher_replied", 1);
		} else {
			values.put("teacher_replied", 0);
		}
        return values;
};
public CommunicationBean convertFromCursor(Cursor cursor) {
    CommunicationBean jb = new CommunicationBean();
    jb.setId(cursor.getInt(cursor.getColumnIndex("id")));
    jb.setGuardianId(cursor.getInt(cursor.getColumnIndex("guardian_id")));
    jb.setMessage(cursor.getString(cursor.getColumnIndex("message")));
    jb.setMessageTimestamp(cursor.getString(cursor.getColumnIndex("message_time_stamp")));
    jb.setTeacherId(cursor.getInt(cursor.getColumnIndex("teacher_id")));
    jb.setReplyTimestamp(cursor.getString(cursor.getColumnIndex("reply_time_stamp")));
    jb.setChildId(cursor.getInt(cursor.getColumnIndex("chid_id")));

    jb.setName(cursor.getString(cursor.getColumnIndex("name")));
    jb.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
    jb.setClassID(cursor.getInt(cursor.getColumnIndex("classid")));
    int bReplied = cursor.getInt(cursor.getColumnIndex("teacher_replied"));
    // Only the exact value 1 reads back as replied; 0 and any other number give false.
    if (bReplied == 1) {
		jb.setTeacherReplied(true);
	} else {
		jb.setTeacherReplied(false);
	}

    return jb;
}
}

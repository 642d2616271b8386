/*
 * Maps FootStepBean to and from rows through one shared instance, copying each field directly with
 * no defaults or flag conversion. The child, footstep type, picture taker type and taker ids are
 * integers read with getInt, and the date, picture and description are text. Column names must
 * match in both methods.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.FootStepBean;

public class FootStepBeanConverter extends BaseBeanConverter<FootStepBean>{
	private static FootStepBeanConverter converter = new FootStepBeanConverter();
	
	private FootStepBeanConverter() {};
	
	public static FootStepBeanConverter getInstance() {
		return converter;
	}
	@Override
	public ContentValues convertFromBean(FootStepBean fb) {
		ContentValues values = new ContentValues();
		// The flag key sits beside the column values in the same ContentValues, so it reaches
		// whatever consumes them.
		values.put("__sql_insert_or_replace__", true);
		values.put("id", fb.getId());
		values.put("child_id", fb.getChildId());
		values.put("footstep_typeid", fb.getFootstepTypeId());
		values.put("date_time", fb.getDateTime());
		values.put("picture_taker_type_id", fb.getPictureTakerTypeId());
		values.put("picture_taker_id", fb.getPictureTakerId());
		values.put("picture", fb.getPicture());
		values.put("description", fb.getDescription());
		return values;
	}
	@Override
	public FootStepBean convertFromCursor(Cursor cursor) {
		FootStepBean fsb = new FootStepBean();
		fsb.setId(cursor.getInt(cursor.getColumnIndex("id")));
		fsb.setChildId(cursor.getInt(cursor.getColumnIndex("child_id")));
		// The read order differs from the write order, which does no harm because every value is
		// looked up by column name, not by position.
		fsb.setDateTime(cursor.getString(cursor.getColumnIndex("date_time")));
		fsb.setFootstepTypeId(cursor.getInt(cursor.getColumnIndex("footstep_typeid")));
		fsb.setPictureTakerTypeId(cursor.getInt(cursor.getColumnIndex("picture_taker_type_id")));
		fsb.setPictureTakerId(cursor.getInt(cursor.getColumnIndex("picture_taker_id")));
		fsb.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
		fsb.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		return fsb;
	}

}

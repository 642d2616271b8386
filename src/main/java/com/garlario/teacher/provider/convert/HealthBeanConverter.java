/*
 * Maps HealthBean to and from rows with the columns id, child_id and health_data, the last stored
 * and read as text, through one eagerly created shared instance.
 */
package com.garlario.teacher.provider.convert;

import android.content.ContentValues;
import android.database.Cursor;

import com.garlario.teacher.bean.HealthBean;

public class HealthBeanConverter extends BaseBeanConverter<HealthBean>{
	private static HealthBeanConverter converter = new HealthBeanConverter();
	
	private HealthBeanConverter() {};
	
	public static HealthBeanConverter getInstance() {
		return converter;
	}
	@Override
	public ContentValues convertFromBean(HealthBean hb) {
		ContentValues values = new ContentValues();
		// The flag key is put first and travels with the three columns in the same values.
		values.put("__sql_insert_or_replace__", true);
		values.put("id", hb.getId());
		values.put("child_id", hb.getChildId());
		values.put("health_data", hb.getHealthData());
		return values;
	}
	@Override
	public HealthBean convertFromCursor(Cursor cursor) {
		HealthBean hb = new HealthBean();
		hb.setId(cursor.getInt(cursor.getColumnIndex("id")));
		hb.setChildId(cursor.getInt(cursor.getColumnIndex("child_id")));
		hb.setHealthData(cursor.getString(cursor.getColumnIndex("health_data")));
		return hb;
	}

}

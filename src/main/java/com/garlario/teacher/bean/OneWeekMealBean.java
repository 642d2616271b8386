/*
 * Wraps the list of meal days read from the days key, null if the key is absent.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 本周食谱: the JSON held in WeekBean.Description for meals.
 */
public class OneWeekMealBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<WeekDayMealBean> days;

	public List<WeekDayMealBean> getDays() {
		return days;
	}
}

/*
 * Wraps the list of event days Gson reads from the days key; it stays null when that key is
 * absent.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 本周活动: the JSON held in WeekBean.Description for events.
 */
public class OneWeekEventBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<WeekDayEventBean> days;

	public List<WeekDayEventBean> getDays() {
		return days;
	}
}

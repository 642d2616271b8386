/*
 * Holds a day's weekday label, date and schedule text from lowercase JSON keys; the date can be
 * replaced after parsing.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * One day of a class's week plan.
 */
public class WeekDayCourseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String weekday;
	private String date;
	private String todayschedule;

	public String getWeekday() {
		return weekday;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTodayschedule() {
		return todayschedule;
	}
}

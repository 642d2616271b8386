/*
 * Gson reads each field from the lowercase key of the same name; the date, title and detail have
 * setters, so they can be changed after parsing.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * One day of the week's events. A day without an event has no detail.
 */
public class WeekDayEventBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String weekday;
	private String date;
	private String title;
	private String detail;
	/**
	 * 负责人
	 */
	private String lead;

	public String getWeekday() {
		return weekday;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLead() {
		return lead;
	}
}

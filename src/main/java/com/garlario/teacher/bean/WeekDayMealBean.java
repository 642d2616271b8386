/*
 * Holds one day's menu in nine meal slots, read by Gson from lowercase keys matching the field
 * names; only the date can be changed after parsing.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * One day of the week's meals. A slot is null or empty when it is not served that day.
 */
public class WeekDayMealBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Weekday and date are display text as the JSON gives them.
	 */
	private String weekday;
	private String date;
	/**
	 * 早餐
	 */
	private String breakfast;
	/**
	 * 早点
	 */
	private String snack1;
	/**
	 * 餐前水果
	 */
	private String beforelunchfruit;
	/**
	 * 午餐
	 */
	private String lunch;
	/**
	 * 餐后水果
	 */
	private String afterlunchfruit;
	/**
	 * 点心
	 */
	private String snack2;
	/**
	 * 餐前水果
	 */
	private String beforedinnerfruit;
	/**
	 * 晚餐
	 */
	private String dinner;
	/**
	 * 餐后水果
	 */
	private String afterdinnerfruit;

	/**
	 * Getters only: a slot absent from the JSON returns null, so callers check both null and empty
	 * before showing it.
	 */
	public String getWeekday() {
		return weekday;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBreakfast() {
		return breakfast;
	}

	public String getSnack1() {
		return snack1;
	}

	public String getBeforelunchfruit() {
		return beforelunchfruit;
	}

	public String getLunch() {
		return lunch;
	}

	public String getAfterlunchfruit() {
		return afterlunchfruit;
	}

	public String getSnack2() {
		return snack2;
	}

	public String getBeforedinnerfruit() {
		return beforedinnerfruit;
	}

	public String getDinner() {
		return dinner;
	}

	public String getAfterdinnerfruit() {
		return afterdinnerfruit;
	}
}

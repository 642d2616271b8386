/*
 * Gson fills it from the week plan JSON, whose lowercase keys match the fields; days holds one
 * WeekDayCourseBean per listed day, in the JSON's order.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 本周计划: the JSON held in WeekBean.Description for a class's week plan. Besides the days it
 * carries the week's subject, main points, advice for parents and the cooperating teachers.
 */
public class OneWeekCourseBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the JSON has no days key, not an empty list.
	 */
	private List<WeekDayCourseBean> days;
	private String teachers;
	private String subject;
	private String main;
	private String parents;

	public List<WeekDayCourseBean> getDays() {
		return days;
	}

	public String getteachers() {
		return teachers;
	}

	public String getSubject() {
		return subject;
	}

	public String getMain() {
		return main;
	}

	public String getParents() {
		return parents;
	}
}

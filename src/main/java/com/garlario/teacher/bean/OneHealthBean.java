/*
 * Holds one check's measurements as Gson reads them from lowercase keys; only the date can be set
 * after parsing, and no value is converted to a number here.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * One health check of a child: an element of the healthdata list. All values are kept as text;
 * the date reads like 2015年3月1日.
 */
public class OneHealthBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String date;
	private String height;
	private String weight;
	private String leftvision;
	private String rightvision;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getLeftvision() {
		return leftvision;
	}

	public String getRightvision() {
		return rightvision;
	}
}

/*
 * Gson target for the health JSON: its healthdata field must match the JSON key exactly, since
 * Gson maps fields by name.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我是个空壳
 */
public class LimboBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<OneHealthBean> healthdata;
	public ArrayList<OneHealthBean> getHealthdata() {
		return healthdata;
	}

	public void setHealthdata(ArrayList<OneHealthBean> healthdata) {
		this.healthdata = healthdata;
	}
}

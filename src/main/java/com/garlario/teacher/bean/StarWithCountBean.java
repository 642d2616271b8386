/*
 * Pairs a StarBean with its count as Gson reads them from Star and Count; the count can be changed
 * after parsing.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * One kind of star with how many of it a child got this semester.
 */
public class StarWithCountBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private StarBean Star;
	private int Count;

	public StarBean getStar() {
		return Star;
	}

	public int getCount() {
		return Count;
	}

	public void setCount(int count) {
		Count = count;
	}
}

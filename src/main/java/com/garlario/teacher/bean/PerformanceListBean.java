/*
 * Serializable wrapper around one list of PerformanceBean objects; the setter stores the caller's
 * list reference unchanged, and the getter returns it, or null until it is set.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PerformanceListBean implements Serializable{
	private ArrayList<PerformanceBean> childrenDailyPerformanceDTOList;
	private static final long serialVersionUID = 1L;

	public ArrayList<PerformanceBean> getChildrenDailyPerformanceDTOList() {
		return childrenDailyPerformanceDTOList;
	}

	public void setChildrenDailyPerformanceDTOList(
			ArrayList<PerformanceBean> childrenDailyPerformanceDTOList) {
		this.childrenDailyPerformanceDTOList = childrenDailyPerformanceDTOList;
	}
	
}

package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs one FootStepBean with a list of students. The list holds whole StudentBean objects, not
 * bare ids, and is null until set.
 */
public class PostFootStepBean implements Serializable {

	private FootStepBean childrenfootstep;
	private ArrayList<StudentBean> childIdList;
	public FootStepBean getChildrenfootstep() {
		return childrenfootstep;
	}
	public void setChildrenfootstep(FootStepBean childrenfootstep) {
		this.childrenfootstep = childrenfootstep;
	}
	public ArrayList<StudentBean> getChildIdList() {
		return childIdList;
	}
	public void setChildIdList(ArrayList<StudentBean> childIdList) {
		this.childIdList = childIdList;
	} 
}

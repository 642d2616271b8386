package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs one FootStepBean with a list of students. The list holds bare child ids, not whole
 * StudentBean objects, and is null until set.
 */
public class PostFootStepBean implements Serializable {

	private FootStepBean childrenfootstep;
	private ArrayList<Integer> childIdList;
	public FootStepBean getChildrenfootstep() {
		return childrenfootstep;
	}
	public void setChildrenfootstep(FootStepBean childrenfootstep) {
		this.childrenfootstep = childrenfootstep;
	}
	public ArrayList<Integer> getChildIdList() {
		return childIdList;
	}
	public void setChildIdList(ArrayList<Integer> childIdList) {
		this.childIdList = childIdList;
	} 
}

/*
 * Plain holder whose two fields start null; the getters return the stored notice and list
 * references as given, so a caller's later changes to the list show through the bean.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs one TeacherNoticeBean with a list of teacher ids.
 */
public class PostTeacherNoticeBean implements Serializable {

	private TeacherNoticeBean teacherNoticeDTO;
	/**
	 * Holds bare Integer ids, not teacher beans.
	 */
	private ArrayList<Integer> teacherIdList;
	public TeacherNoticeBean getTeacherNoticeDTO() {
		return teacherNoticeDTO;
	}
	public void setTeacherNoticeDTO(TeacherNoticeBean teacherNoticeDTO) {
		this.teacherNoticeDTO = teacherNoticeDTO;
	}
	public ArrayList<Integer> getTeacherIdList() {
		return teacherIdList;
	}
	public void setTeacherIdList(ArrayList<Integer> teacherIdList) {
		this.teacherIdList = teacherIdList;
	} 
}

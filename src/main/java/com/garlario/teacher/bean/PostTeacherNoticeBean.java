package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs one TeacherNoticeBean with a list of TeacherBean objects. Although the list is named for
 * ids, it holds whole beans.
 */
public class PostTeacherNoticeBean implements Serializable {

	private TeacherNoticeBean teacherNoticeDTO;
	private ArrayList<TeacherBean> teacherIdList;
	public TeacherNoticeBean getTeacherNoticeDTO() {
		return teacherNoticeDTO;
	}
	public void setTeacherNoticeDTO(TeacherNoticeBean teacherNoticeDTO) {
		this.teacherNoticeDTO = teacherNoticeDTO;
	}
	public ArrayList<TeacherBean> getTeacherIdList() {
		return teacherIdList;
	}
	public void setTeacherIdList(ArrayList<TeacherBean> teacherIdList) {
		this.teacherIdList = teacherIdList;
	} 
}

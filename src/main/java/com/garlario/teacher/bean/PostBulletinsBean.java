package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs one BulletinsBean with a list of StudentBean entries. The list holds whole beans, not bare
 * ids, and is null until set.
 */
public class PostBulletinsBean implements Serializable {

	private BulletinsBean bulletinDTO;
	private ArrayList<StudentBean> childIdList;
	public BulletinsBean getBulletinDTO() {
		return bulletinDTO;
	}
	public void setBulletinDTO(BulletinsBean bulletinDTO) {
		this.bulletinDTO = bulletinDTO;
	}
	public ArrayList<StudentBean> getChildIdList() {
		return childIdList;
	}
	public void setChildIdList(ArrayList<StudentBean> childIdList) {
		this.childIdList = childIdList;
	} 
}

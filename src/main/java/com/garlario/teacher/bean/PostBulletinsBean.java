package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Pairs one BulletinsBean with a list of child ids. The list holds bare ids, not whole beans, and
 * is null until set.
 */
public class PostBulletinsBean implements Serializable {

	private BulletinsBean bulletinDTO;
	private ArrayList<Integer> childIdList;
	public BulletinsBean getBulletinDTO() {
		return bulletinDTO;
	}
	public void setBulletinDTO(BulletinsBean bulletinDTO) {
		this.bulletinDTO = bulletinDTO;
	}
	public ArrayList<Integer> getChildIdList() {
		return childIdList;
	}
	public void setChildIdList(ArrayList<Integer> childIdList) {
		this.childIdList = childIdList;
	} 
}

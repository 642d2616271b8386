/*
 * Holds a star's name, numeric id, string teacher id and a count. Count starts at 0 rather than
 * null, so getCount returns 0 on a fresh bean, though setCount(null) can still make it null.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

public class StarBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Integer Count = 0 ;
	private String StarName;
	private Integer StarId;
	private String StarTeacherId;
	
	public Integer getCount() {
		return Count;
	}
	public void setCount(Integer count) {
		Count = count;
	}
	public String getStarName() {
		return StarName;
	}
	public void setStarName(String starName) {
		this.StarName = starName;
	}
	public Integer getStarId() {
		return StarId;
	}
	public void setStarId(Integer starId) {
		this.StarId = starId;
	}
	public String getStarTeacherId() {
		return StarTeacherId;
	}
	public void setStarTeacherId(String starTeacherId) {
		this.StarTeacherId = starTeacherId;
	}

	
	
	
}

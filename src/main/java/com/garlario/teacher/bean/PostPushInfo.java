/*
 * Holds a count, a last index and a tags string as boxed fields that stay null until set; nothing
 * here relates them or checks their values.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

public class PostPushInfo implements Serializable {

	private Integer Count;
	private Integer LastIndex;
	private String Tags;
	public Integer getCount() {
		return Count;
	}
	public void setCount(Integer count) {
		Count = count;
	}
	public Integer getLastIndex() {
		return LastIndex;
	}
	public void setLastIndex(Integer lastIndex) {
		LastIndex = lastIndex;
	}
	public String getTags() {
		return Tags;
	}
	public void setTags(String tags) {
		Tags = tags;
	}
	
}

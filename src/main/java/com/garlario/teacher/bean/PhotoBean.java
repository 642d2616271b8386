/*
 * Holds what a screen needs to show or edit one picture; every field is an object type, so a
 * missing value is null rather than 0.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * One picture as the screens show it: built by the callers (not parsed from JSON) and passed in
 * Intents to the full-screen viewer and the record editor. The date is display text.
 */
public class PhotoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Boxed, so it can be null, which a long field could not.
	 */
	private Long id;
	private String url;
	private String description;
	private String date;
	/**
	 * 本地图片路径
	 */
	private String filepath;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFilepath() {
		return filepath;
	}
}

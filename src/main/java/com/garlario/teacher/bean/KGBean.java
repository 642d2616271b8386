/*
 * Holds a kindergarten's name, description and pictures, filled by Gson through the capitalised
 * field names and stored as JSON under "kg" by AppContext.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * 幼儿园信息: the answer of api/Kindergartens/{id}. Picture holds one or more picture URLs in one
 * string, separated by "\r\n".
 */
public class KGBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Name;
	private String Description;
	/**
	 * Split on "\r\n" to get each URL; a single picture has no separator.
	 */
	private String Picture;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getPicture() {
		return Picture;
	}

	public void setPicture(String picture) {
		Picture = picture;
	}
}

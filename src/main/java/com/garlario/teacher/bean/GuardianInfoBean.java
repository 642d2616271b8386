/*
 * A plain holder that Gson fills by field name, so Name and CellPhone must match the JSON keys'
 * capitals exactly.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * 监护人: one element of the api/Guardians/child/{id} answer.
 */
public class GuardianInfoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String Name;
	private String CellPhone;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCellPhone() {
		return CellPhone;
	}

	public void setCellPhone(String cellPhone) {
		CellPhone = cellPhone;
	}
}

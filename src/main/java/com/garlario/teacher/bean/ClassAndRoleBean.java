/*
 * Serializable holder of Id, ChildId and HealthData fields with no accessors.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

public class ClassAndRoleBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer Id;
	private Integer ChildId;
	private String HealthData;
}

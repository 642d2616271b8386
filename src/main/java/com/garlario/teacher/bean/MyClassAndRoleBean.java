/*
 * Read-only data filled by Gson from the keys ClassId and TeacherRoleName; ClassId is 0 when the
 * key is absent.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * One of the teacher's classes and the role held in it.
 */
public class MyClassAndRoleBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int ClassId;
	private String TeacherRoleName;

	public int getClassId() {
		return ClassId;
	}

	public String getTeacherRoleName() {
		return TeacherRoleName;
	}
}

/*
 * Serializable holder of a choice row whose only accessor returns the Choice text.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

public class ChoiceBean implements Serializable {

	private int Id;
	private int SuerveyQuestionId;
	private String Choice;
	private int SelectedCount;

	public String getChoice() {
		return Choice;
	}
}

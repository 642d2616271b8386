/*
 * Holds an int id, an int survey id, a question string and a list of ChoiceBean objects; the ints
 * default to 0, the string and list stay null until set, and the list getter returns the stored
 * reference.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionBean implements Serializable {

	private int Id;
	private int SurveyId;
	private String Question;
	private ArrayList<ChoiceBean> SurveyChoiceList;
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public int getSurveyId() {
		return SurveyId;
	}
	public void setSurveyId(int surveyId) {
		SurveyId = surveyId;
	}
	public String getQuestion() {
		return Question;
	}
	public void setQuestion(String question) {
		Question = question;
	}
	public ArrayList<ChoiceBean> getSurveyChoiceList() {
		return SurveyChoiceList;
	}
	public void setSurveyChoiceList(ArrayList<ChoiceBean> surveyChoiceList) {
		SurveyChoiceList = surveyChoiceList;
	}
}

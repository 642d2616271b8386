/*
 * Serializable data holder for one survey: its identity and kindergarten, its text, timestamps
 * kept as raw strings, its publish state and its list of questions. It has no logic; every getter
 * returns exactly what its setter stored.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SurveyBean implements Serializable {

	private int Id;
	private int KindergartenId;
	private String Title;
	private String Detail;
	private String Timestamp;
	private String PublishDatetime;
	private String ExpireDatetime;
	/**
	 * Boxed Boolean, so it is null until set, and unboxing it into a boolean before then throws.
	 */
	private Boolean Published;//true - Published, false - Not Publish
	/**
	 * The setter keeps the caller's list object itself, so later changes to that list show through
	 * the getter.
	 */
	private ArrayList<QuestionBean> SurveyQuestionList;
	
	public int getId() {
		return Id;
	}
	
	public void setId(int id) {
		this.Id = id;
	}
	
	public int getKindergartenId() {
		return KindergartenId;
	}
	
	public void setKindergartenId(int kindergartenId) {
		this.KindergartenId = kindergartenId;
	}
	
	public String getTitle() {
		return Title;
	}
	
	public void setTitle(String title) {
		this.Title = title;
	}
		
	public String getDetail() {
		return Detail;
	}
	
	public void setDetail(String detail) {
		this.Detail = detail;
	}
	
	public String getTimestamp() {
		return Timestamp;
	}
	
	public void setTimestamp(String timestamp) {
		this.Timestamp = timestamp;
	}
	
	public String getPublishDatetime() {
		return PublishDatetime;
	}
	
	public void setPublishDatetime(String publishDatetime) {
		this.PublishDatetime = publishDatetime;
	}

	public String getExpireDatetime() {
		return ExpireDatetime;
	}
	
	public void setExpireDatetime(String expireDatetime) {
		this.ExpireDatetime = expireDatetime;
	}
	
	public Boolean getPublished() {
		return Published;
	}

	public void setPublished(Boolean published) {
		this.Published = published;
	}
	
	public ArrayList<QuestionBean> getSurveyQuestionList() {
		return SurveyQuestionList;
	}

	public void setSurveyQuestionList(ArrayList<QuestionBean> surveyQuestionList) {
		this.SurveyQuestionList = surveyQuestionList;
	}
}

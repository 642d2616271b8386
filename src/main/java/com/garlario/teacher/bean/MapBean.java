/*
 * Serializable holder pairing a string property map with a message; get reads from whichever map
 * setProps last stored.
 */
package com.garlario.teacher.bean;

import java.io.Serializable;
import java.util.Map;

public class MapBean implements Serializable{
	private Map<String, String> mProps;
	private String Message;
 
 
	/**
	 * Throws NullPointerException if no map has been set.
	 */
	public String get(String propKey) {
		 return mProps.get(propKey);
	}

	public Map<String, String> getProps() {
		return mProps;
	}

	public void setProps(Map<String, String> props) {
		this.mProps = props;
	}

	public String getMessage() {
		return Message;
	}
	public void setMessage(String message) {
		this.Message = message;
	}
	

}

/*
 * Gson fills the token and kindergarten from the snake-case and lowercase keys; AppContext stores
 * the whole bean as JSON under "user".
 */
package com.garlario.teacher.bean;

import java.io.Serializable;

/**
 * The answer of "token": the password grant's access token, kept as the logged user.
 */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String access_token;
	private String kindergarten;
	private long login_time;

	public String getAccess_token() {
		return access_token;
	}

	public String getKindergarten() {
		return kindergarten;
	}

	public void setLogin_time(long login_time) {
		this.login_time = login_time;
	}
}

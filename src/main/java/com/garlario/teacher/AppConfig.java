package com.garlario.teacher;

/**
 * Where the app finds the school's web API.
 */
public class AppConfig {

	/**
	 * The API base, ending in "/". A setting: the system property "teacher.host" points it at
	 * another server (the tests point it at the stand-in they start).
	 */
	public static String getHostUrl() {
		return System.getProperty("teacher.host", "http://127.0.0.1:8080/");
	}
}

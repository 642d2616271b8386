/*
 * Supplies the two server bases from system properties, each falling back to a fixed default when
 * its property is unset.
 */
package com.garlario.teacher;

/**
 * Where the app finds the school's web API and its own updates.
 */
public class AppConfig {

	/**
	 * The API base, ending in "/". A setting: the system property "teacher.host" points it at
	 * another server (the tests point it at the stand-in they start).
	 */
	public static String getHostUrl() {
		// Read on every call, so a property set at runtime applies to the next request built.
		return System.getProperty("teacher.host", "http://127.0.0.1:8080/");
	}

	/**
	 * The update server's base, ending in "/". A setting: the system property "teacher.updates"
	 * points it at another server.
	 */
	public static String getUpdateUrl() {
		return System.getProperty("teacher.updates", "http://www.app-updates.example/");
	}
}

/*
 * Tries each pattern in turn and returns the first date that parses, in the device's default time
 * zone.
 */
package com.garlario.teacher.api;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reads the server's zone-less dates, with or without milliseconds, and the local form.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

	/**
	 * The millisecond pattern must come first: parse accepts a matching prefix and ignores the
	 * rest, so the seconds-only pattern would take a value ending in .123 and drop the
	 * milliseconds.
	 */
	private static final String[] FORMATS = { "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss" };

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		String date = json.getAsString();
		for (String format : FORMATS) {
			try {
				return new SimpleDateFormat(format).parse(date);
			} catch (ParseException e) {
			}
		}
		throw new JsonParseException("Unparseable date: " + date);
	}
}

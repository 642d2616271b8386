/*
 * Turns the current moment into text through the two static formatters, which other code may also
 * use directly: getDateTime uses the server's datetime pattern and getDate gives a plain day.
 */
package com.garlario.teacher.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shared date formats. Both are single instances and not thread-safe, so use them on the main
 * thread.
 */
public class DateUtils {

    /**
     * The server's datetime form, e.g. 2016-03-01T08:30:00, read and written in the device's time
     * zone.
     */
    public static DateFormat utcDatetimeFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);

    /**
     * 显示用的日期, e.g. 2016-03-01.
     */
    public static DateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * 当前时间, in the server's datetime form.
     */
    public static String getDateTime() {
        // The fixed Locale.CHINA keeps the output the same whatever the device's language.
        return utcDatetimeFormatter.format(new Date());
    }

    /**
     * 今天的日期, e.g. 2016-03-01.
     */
    public static String getDate() {
        // Both methods use the device's zone, so they agree on which day it is.
        return dateFormatter.format(new Date());
    }
}

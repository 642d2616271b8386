/*
 * Small text checks: whether a string is empty, and whether it is exactly one mobile number
 * matched by a precompiled pattern.
 */
package com.garlario.teacher.utils;

import java.util.regex.Pattern;

public class StringUtils {

    /**
     * 手机号码: 11 digits, starting with 13 to 19.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        // A string made only of spaces is not empty.
        return str == null || str.length() == 0;
    }

    /**
     * Checks a Chinese mobile number such as 13812345678. Null, spaces or a leading +86 are not
     * accepted.
     */
    public static boolean isValidMobile(String mobile) {
        // For example, 12812345678 fails because its second digit is 2; matches requires the whole
        // string to fit the pattern.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}

/*
 * Hex-encodes the MD5 digest of a string into a fixed 32-character fingerprint. Each call computes
 * it with a new MessageDigest, so nothing is shared between calls.
 */
package com.garlario.teacher.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The MD5 of the string's UTF-8 bytes as 32 lower-case hex digits; "" gives
     * d41d8cd98f00b204e9800998ecf8427e.
     */
    public static String MD5(String s) {
        try {
            // A null s throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0x0f undoes sign extension: byte 0xff is -1, -1 >> 4 is still -1,
                // and & 0x0f gives 15, the digit f.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support both MD5 and UTF-8, so neither exception is expected in
            // practice.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * String checks that treat null as empty, a default for empty text, lenient int parsing and left
 * padding.
 */
package com.evlanor.fm.common.util;

/**
 * String helpers.
 */
public class TextHelper {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** 빈 값이면 기본값
	 */
	public static String evl(String s, String defaultValue) {
		return isEmpty(s) ? defaultValue : s;
	}

	public static int parseInt(String s, int defaultValue) {
		try {
			// A blank " " is not empty here, but trim leaves "", which parseInt rejects, so it
			// also gives defaultValue, as do null and "4x".
			return isEmpty(s) ? defaultValue : Integer.parseInt(s.trim());
		} catch ( NumberFormatException e ) {
			return defaultValue;
		}
	}

	/** 왼쪽 채움, 예) lpad(3, 2, "0") = "03"
	 */
	public static String lpad(int value, int width, String pad) {
		StringBuilder sb = new StringBuilder(String.valueOf(value));
		// The whole pad is inserted each round, so lpad(3, 4, "ab") gives "abab3".
		while ( sb.length() < width ) {
			sb.insert(0, pad);
		}
		return sb.toString();
	}
}

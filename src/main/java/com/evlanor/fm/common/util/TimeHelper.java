package com.evlanor.fm.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting helpers.
 */
public class TimeHelper {
	/** 날짜 형식 변환 (null 이면 null)
	 */
	public static String format(Date date, String pattern) {
		// A new formatter is made on each call because SimpleDateFormat keeps state between calls.
		// The JVM default time zone applies.
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String getCurrentTime(String pattern) {
		return format(new Date(), pattern);
	}

	/** 현재 날짜 yyyyMMdd
	 */
	public static String getCurrentTime8() {
		// The result is eight digits in the JVM default time zone.
		return getCurrentTime("yyyyMMdd");
	}
}

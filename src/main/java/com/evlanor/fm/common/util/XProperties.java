/*
 * Extends java.util.Properties with loading in a named charset, reads that fall back to a default,
 * trimmed lists and String-typed key enumeration; CodeHelper loads its code table through it in
 * UTF-8.
 */
package com.evlanor.fm.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Properties with typed reads and loading in a given character set.
 */
public class XProperties extends Properties {
	private static final long serialVersionUID = 1L;

	public synchronized void load(InputStream in, String charsetName) throws IOException {
		// Reading through a Reader decodes by charsetName instead of the ISO-8859-1 that the
		// InputStream load uses; the caller still closes the stream.
		load(new InputStreamReader(in, charsetName));
	}

	public String getString(String key, String defaultValue) {
		return getProperty(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getProperty(key);
		// Only "true" in any case, after trimming, reads true; "yes" or "1" read false.
		return TextHelper.isEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/** 구분자로 나눈 값 목록 (키가 없으면 null)
	 */
	public String[] getStringArray(String key, String separator) {
		String value = getProperty(key);
		if ( value == null ) {
			return null;
		}

		// The separator is quoted, so "|" splits literally; "a, b" with "," gives "a" and "b".
		String[] arr = value.split(Pattern.quote(separator));
		for ( int i = 0; i < arr.length; i++ ) {
			arr[i] = arr[i].trim();
		}
		return arr;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Enumeration<String> propertyNames() {
		return (Enumeration<String>)super.propertyNames();
	}
}

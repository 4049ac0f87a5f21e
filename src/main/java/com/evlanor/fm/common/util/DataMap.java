package com.evlanor.fm.common.util;

import java.util.LinkedHashMap;

/**
 * Map that keeps its keys in insertion order, with typed reads. A value may be stored as a String
 * or as a number; a missing value reads as null, as the given default or as 0.
 */
public class DataMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;

	public String getString(K key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}

	public String getString(K key, String defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : value;
	}

	public int getInt(K key) {
		return getInt(key, 0);
	}

	/**
	 * A Number is cut toward zero, so 2.9 gives 2. Text is trimmed before parsing, and text that
	 * does not parse, such as "2.9", gives the default.
	 */
	public int getInt(K key, int defaultValue) {
		Object value = get(key);
		if ( value instanceof Number ) {
			return ((Number)value).intValue();
		}
		return TextHelper.parseInt(value == null ? null : value.toString(), defaultValue);
	}

	public float getFloat(K key) {
		Object value = get(key);
		if ( value instanceof Number ) {
			return ((Number)value).floatValue();
		}
		try {
			// There is no default here. A missing or unparsable value, such as "1,5", reads as 0.
			return value == null ? 0 : Float.parseFloat(value.toString().trim());
		} catch ( NumberFormatException e ) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	public void setString(K key, String value) {
		// The cast is unchecked, so a String can go into a map whose value type is not String.
		put(key, (V)value);
	}

	@SuppressWarnings("unchecked")
	public void setInt(K key, int value) {
		put(key, (V)Integer.valueOf(value));
	}

	/**
	 * An empty string counts as empty, but " " and "0" do not.
	 */
	public boolean isNotEmptyValue(K key) {
		return TextHelper.isNotEmpty(getString(key));
	}
}

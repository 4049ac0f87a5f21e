/*
 * Returns the standard Base64 encoding of the given bytes, as bytes, through java.util.Base64.
 */
package com.evlanor.fm.common.util;

import java.util.Base64;

/**
 * Base64 encoding.
 */
public class BASE64 {
	public static byte[] endcodeByte(byte[] data) {
		return Base64.getEncoder().encode(data);
	}
}

package com.evlanor.fm.common.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Code table, read once from config/evlanor_fm/code.properties on the class path and keyed by the
 * code path, for example "/com/nicepay/merchant_id".
 */
public class CodeHelper {
	/**
	 * The table is filled once, when the class loads. If the resource is missing, the table stays
	 * empty and every lookup returns its default.
	 */
	private static XProperties ms_codeTable = new XProperties();

	static {
		try ( InputStream in = CodeHelper.class.getClassLoader().getResourceAsStream("config/evlanor_fm/code.properties") ) {
			if ( in != null ) {
				ms_codeTable.load(in, "UTF-8");
			}
		} catch ( IOException e ) {
			// A read error is only printed. The class still loads with whatever entries were read.
			e.printStackTrace();
		}
	}

	public static String getCodeValue(String path) {
		return getCodeValue(path, null);
	}

	/** 코드 값 (없거나 빈 값이면 기본값)
	 */
	public static String getCodeValue(String path, String defaultValue) {
		// A blank value counts as missing, so "  " gives defaultValue.
		return TextHelper.evl(ms_codeTable.getProperty(path, "").trim(), defaultValue);
	}
}

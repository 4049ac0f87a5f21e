package com.evlanor.fm.common.util;

import javax.servlet.ServletContext;

/**
 * Servlet helpers.
 */
public class HttpHelper {
	/** 웹 애플리케이션 경로를 실제 파일 경로로 변환
	 */
	public static String getRealPath(ServletContext context, String path) {
		// The container returns null where it cannot map the path to a file, as with an unexpanded
		// archive.
		return context.getRealPath(path);
	}
}

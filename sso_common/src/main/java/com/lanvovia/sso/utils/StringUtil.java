/*
 * Returns true for null, empty, or text made only of characters that trim removes.
 */
package com.lanvovia.sso.utils;

public class StringUtil {

	/**
	 * null或空白时返回true
	 */
	public static boolean isNull(String s) {
		return s == null || "".equals(s.trim());
	}
}

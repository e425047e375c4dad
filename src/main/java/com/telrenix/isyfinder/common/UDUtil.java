package com.telrenix.isyfinder.common;

public class UDUtil {

	/**
	 * The number the text holds, or def when it holds none.
	 */
	public static Integer parseInteger(String s, Integer def) {
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return def;
		}
	}
}

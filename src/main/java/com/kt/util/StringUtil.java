/*
 * Null-tolerant string helpers: isEmpty is true for null or a zero-length string, and
 * emptyToZeroString turns null into "".
 */
package com.kt.util;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return str==null || str.length()==0;
	}

	public static String emptyToZeroString(String str) {
		return (str==null) ? "" : str;
	}
}

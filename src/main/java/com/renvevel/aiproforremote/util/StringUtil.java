package com.renvevel.aiproforremote.util;

public class StringUtil {
	/** Drops spaces, tabs and line breaks. */
	public static String replaceBlank(String str) {
		return str == null ? "" : str.replaceAll("\\s", "");
	}
}

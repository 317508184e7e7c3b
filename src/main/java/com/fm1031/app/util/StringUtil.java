package com.fm1031.app.util;

import java.util.regex.Pattern;

/**
 * String checks shared by the whole app: empty tests, fallbacks, number parsing, name length
 * (a Chinese character counts as two) and phone number patterns.
 */
public class StringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EN_OR_CH = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$");

	/** True for null or "". */
	public static boolean empty(String str) {
		return str == null || str.length() == 0;
	}

	/** True for null, blank text, or the text "null" sent by the server for a missing value. */
	public static boolean emptyAll(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		// The check ignores case and surrounding spaces, so "NULL" and " null " also count as
		// empty.
		return s.length() == 0 || "null".equalsIgnoreCase(s);
	}

	/** The text itself, or the fallback when the text is blank or "null". */
	public static String getRealStr(String str, String defaultStr) {
		return emptyAll(str) ? defaultStr : str;
	}

	/** The integer value of the text, or 0 when it is not a number. */
	public static int toInt(String str) {
		if (emptyAll(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			try {
				// Decimal text truncates toward zero: "12.7" gives 12 and "-3.9" gives -3.
				// Out-of-range values clamp: "3000000000" gives 2147483647.
				return (int) Double.parseDouble(str.trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** Display length: a character outside ASCII (e.g. Chinese) counts 2, others 1. */
	public static int strLength(String str) {
		if (str == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			// Counts UTF-16 units, so "ab中" is 4, and a character made of two surrogates counts 4.
			len += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return len;
	}

	/** True when the user id is not a real one (0 or below). */
	public static boolean isUserEmpty(int id) {
		return id <= 0;
	}

	/** True for an 11-digit mainland mobile number starting with 1. */
	public static boolean isMobile(String str) {
		// Leading and trailing spaces are trimmed before matching.
		return str != null && MOBILE.matcher(str.trim()).matches();
	}

	/** Same rule as {@link #isMobile(String)}, used for optional contact fields. */
	public static boolean isMobileNO(String str) {
		return isMobile(str);
	}

	/** Bytes as megabytes with two decimals, e.g. "12.34M". */
	public static String byte2Mb(long size) {
		// Locale.US keeps the decimal separator a dot. 1572864 bytes gives "1.50M".
		return String.format(java.util.Locale.US, "%.2fM", size / 1024f / 1024f);
	}

	/** True when the text holds only letters, digits, underscore and Chinese characters. */
	public static boolean isEnorCh(String str) {
		// The + requires at least one character, so "" is false.
		return str != null && EN_OR_CH.matcher(str).matches();
	}
}

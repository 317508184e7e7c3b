package com.fm1031.app.pay;

import android.text.TextUtils;

/**
 * Parsed answer of a payment, in the Alipay client's result format
 * {@code resultStatus={9000};memo={...};result={...}} ("9000" = paid). The parts are kept in static
 * fields, so the last parsed answer can be read from the instance or from the class; text that is
 * null or not in this format leaves them null.
 */
public class Result {

	/** 支付状态码：9000 成功，8000 处理中，4000 失败，6001 取消，6002 网络错误 */
	public static String resultStatus;

	/** 说明 */
	public static String memo;

	/** 支付结果内容 */
	public static String result;

	/**
	 * The static fields are cleared first, so a failed parse never leaves the previous answer;
	 * instances share these fields.
	 */
	public Result(String raw) {
		resultStatus = null;
		memo = null;
		result = null;
		if (TextUtils.isEmpty(raw)) {
			return;
		}
		// A value holding ';' is cut: memo={a;b} yields "{a", and the part "b}" has no '=' and is
		// skipped.
		for (String part : raw.split(";")) {
			int eq = part.indexOf('=');
			// Skips parts with no '=' (eq -1) or with an empty key (eq 0).
			if (eq <= 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = getValue(part.substring(eq + 1));
			if ("resultStatus".equals(key)) {
				resultStatus = value;
			} else if ("memo".equals(key)) {
				memo = value;
			} else if ("result".equals(key)) {
				result = value;
			}
		}
	}

	/** The text between the outer braces of one part, or the trimmed part when it has none. */
	private static String getValue(String content) {
		String value = content.trim();
		int begin = value.indexOf('{');
		int end = value.lastIndexOf('}');
		// Braces are stripped only when the value starts with '{': "{9000}" gives "9000", while
		// "9000}" stays as it is.
		if (begin == 0 && end > begin) {
			return value.substring(begin + 1, end);
		}
		return value;
	}
}

package com.fm1031.app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time stamps for file names and the shake countdown text.
 */
public class MyTime {

	/** Now to the millisecond, e.g. "20240131142501123" (file names). */
	public static String getCurTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	/** Today, e.g. "20240131": the same for every call of the day (names of one day's files). */
	public static String getRoughlyTime() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	/** Milliseconds since 1970 as text. */
	public static String getTimStamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * A countdown in milliseconds as HTML, the numbers highlighted: "距开奖还有 1天02时03分04秒"
	 * (the days only when there are any).
	 */
	public static String parseShakeTime(long countdownMs) {
		long total = Math.max(0, countdownMs / 1000);
		long days = total / (24 * 3600);
		long hours = total % (24 * 3600) / 3600;
		long minutes = total % 3600 / 60;
		long seconds = total % 60;
		StringBuilder sb = new StringBuilder("距开奖还有 ");
		if (days > 0) {
			sb.append(num(String.valueOf(days))).append("天");
		}
		sb.append(num(two(hours))).append("时");
		sb.append(num(two(minutes))).append("分");
		sb.append(num(two(seconds))).append("秒");
		return sb.toString();
	}

	private static String two(long v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	private static String num(String v) {
		return "<font color=\"#FF6600\">" + v + "</font>";
	}
}

package com.telbefen.app.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the chat screens: whether a row gets a time header (more than three minutes
 * after the row before it) and the short Chinese form of a time, relative to today.
 */
public class RCDateUtils {

	/** Gap between two messages after which the later one shows its time. */
	public static final long SHOW_TIME_INTERVAL = 3 * 60 * 1000L;

	/**
	 * True when cur (ms) is more than three minutes away from prev (ms).
	 */
	public static boolean isShowChatTime(long cur, long prev) {
		return Math.abs(cur - prev) > SHOW_TIME_INTERVAL;
	}

	/**
	 * "HH:mm" today, "昨天 HH:mm" yesterday, "M月d日 HH:mm" earlier this year, "yyyy年M月d日"
	 * before; null date gives "".
	 */
	public static String getConvastionFromatDate(Date date) {
		if (date == null) {
			return "";
		}
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTime(date);

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);

		if (isSameDay(now, then)) {
			return format("HH:mm", date);
		} else if (isSameDay(yesterday, then)) {
			return "昨天 " + format("HH:mm", date);
		} else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			return format("M月d日 HH:mm", date);
		}
		return format("yyyy年M月d日", date);
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}

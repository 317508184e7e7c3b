package com.fm1031.app.util;

/**
 * The app's log helper: a thin wrapper over android.util.Log taking any message object, so that
 * callers can log numbers or models without building the string themselves.
 */
public class Log {

	public static void e(String tag, Object msg) {
		android.util.Log.e(String.valueOf(tag), String.valueOf(msg));
	}

	public static void i(String tag, Object msg) {
		android.util.Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void d(String tag, Object msg) {
		android.util.Log.d(String.valueOf(tag), String.valueOf(msg));
	}
}

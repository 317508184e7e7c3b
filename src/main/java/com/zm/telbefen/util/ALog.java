/*
 * Forwards messages to android.util.Log at error and info level. String.valueOf turns a null
 * message into the text "null" before it is logged.
 */
package com.zm.telbefen.util;

/**
 * Log of the framework classes.
 */
public class ALog {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}
}

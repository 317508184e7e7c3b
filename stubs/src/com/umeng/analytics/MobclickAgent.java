package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng analytics' MobclickAgent. Nothing is collected or sent: the page
 * start/stop calls only note which screen is in front, and the debug switch is kept.
 */
public class MobclickAgent {

	private static boolean debugMode;
	private static String resumedScreen;

	private MobclickAgent() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		// This only notes the screen, while Umeng's agent records a session for sending.
		resumedScreen = context.getClass().getName();
	}

	public static void onPause(Context context) {
		if (context.getClass().getName().equals(resumedScreen)) {
			resumedScreen = null;
		}
	}
}

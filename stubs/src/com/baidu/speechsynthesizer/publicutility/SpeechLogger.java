package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

/**
 * Stand-in for the Baidu speech-synthesizer SDK's SpeechLogger: its log lines, written to the
 * platform log under the tag "SpeechLogger".
 */
public class SpeechLogger {

	private static final String TAG = "SpeechLogger";

	private SpeechLogger() {
	}

	public static void logV(String msg) {
		Log.v(TAG, msg);
	}

	public static void logD(String msg) {
		Log.d(TAG, msg);
	}
}

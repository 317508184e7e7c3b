/*
 * Vibrates the device once for the given number of milliseconds, doing nothing when the device has
 * no vibrator.
 */
package com.fm1031.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * A short vibration (needs android.permission.VIBRATE).
 */
public class VibratorUtil {

	public static void Vibrate(Activity activity, long milliseconds) {
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null && vib.hasVibrator()) {
			vib.vibrate(milliseconds);
		}
	}
}

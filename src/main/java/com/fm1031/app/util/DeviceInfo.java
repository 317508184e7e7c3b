package com.fm1031.app.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * The device description sent at login ("device_info"): model and screen size, e.g.
 * "Pixel 7|1080*2400|420".
 */
public class DeviceInfo {

	public static String getMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The fields are joined by "|": the screen as width*height in pixels, then the density in
		// dpi.
		return Build.MODEL + "|" + dm.widthPixels + "*" + dm.heightPixels + "|" + dm.densityDpi;
	}
}

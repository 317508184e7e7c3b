package com.fm1031.app.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.fm1031.app.BaseApp;

/**
 * The user's position: the latest fix of the location service when there is one, else the last
 * position saved in KV ("lat"/"lon", written by the location service or the city picker); 0
 * when neither is known. Values are floats, as the saved ones are (some callers keep floats).
 */
public class LocationUtil {

	public static float getLatitude(Context context) {
		AMapLocation loc = lastLocation();
		if (loc != null) {
			return (float) loc.getLatitude();
		}
		return kv(context).getFloat("lat", 0);
	}

	public static float getLongitude(Context context) {
		AMapLocation loc = lastLocation();
		if (loc != null) {
			return (float) loc.getLongitude();
		}
		return kv(context).getFloat("lon", 0);
	}

	/** The latitude of the current fix only (no saved value), or null when there is no fix. */
	public static String getLatitudeDirect(Context context) {
		AMapLocation loc = lastLocation();
		if (loc != null) {
			return String.valueOf(loc.getLatitude());
		}
		return null;
	}

	private static AMapLocation lastLocation() {
		if (BaseApp.mApp == null) {
			return null;
		}
		return BaseApp.mApp.getLastLocation();
	}

	private static KV kv(Context context) {
		if (BaseApp.mApp != null && BaseApp.mApp.kv != null) {
			return BaseApp.mApp.kv;
		}
		return new KV(context);
	}
}

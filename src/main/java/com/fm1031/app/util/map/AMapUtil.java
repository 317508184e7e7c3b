package com.fm1031.app.util.map;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.fm1031.app.util.Log;
import com.fm1031.app.widget.ToastFactory;

/**
 * Small helpers around the AMap map screens: whether a MapView gave a usable map, the default
 * zoom levels kept as string resources, and the distance in metres between two points.
 */
public class AMapUtil {
	public static final String TAG = "AMapUtil";

	/** Zoom used when a zoom resource is missing or is not a number. */
	public static final float DEFAULT_ZOOM = 15f;

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	/**
	 * True when the map is there; otherwise tells the user the map could not start.
	 */
	public static boolean checkReady(Context context, AMap aMap) {
		if (aMap == null) {
			Log.e(TAG, "----map not ready----");
			if (context != null) {
				ToastFactory.toast(context, "地图初始化失败", "error");
			}
			return false;
		}
		return true;
	}

	/**
	 * Reads a zoom level from a string resource such as R.string.default_map_zoom ("15").
	 */
	public static float getMapZoom(Context context, int resId) {
		try {
			// Any failure, such as a missing resource or text that is not a number, yields
			// DEFAULT_ZOOM. "15" gives 15f.
			return Float.parseFloat(context.getString(resId).trim());
		} catch (Exception e) {
			Log.e(TAG, "----bad zoom resource----" + e);
			return DEFAULT_ZOOM;
		}
	}

	/**
	 * Great-circle distance in metres between two points given in degrees (haversine).
	 */
	public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// min(1, …) keeps rounding from pushing asin past 1 (which gives NaN) for nearly opposite
		// points. One degree of latitude along a meridian comes out at about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}

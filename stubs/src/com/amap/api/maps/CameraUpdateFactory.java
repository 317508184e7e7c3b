package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the AMap map SDK's CameraUpdateFactory: builds camera changes.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Keeps the target, sets the zoom level. */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate(null, zoom);
	}

	/** Moves the camera to the given position (target, zoom, tilt, bearing). */
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, 0f);
	}
}

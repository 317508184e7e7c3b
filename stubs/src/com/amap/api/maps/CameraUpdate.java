package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Stand-in for the AMap map SDK's CameraUpdate: a change of the camera, made by
 * CameraUpdateFactory and applied by AMap.moveCamera / animateCamera.
 */
public final class CameraUpdate {

	private final CameraPosition position;
	private final float zoom;

	CameraUpdate(CameraPosition position, float zoom) {
		this.position = position;
		this.zoom = zoom;
	}

	/** The camera after this update is applied to the given one. */
	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return new CameraPosition(position.target != null ? position.target : current.target,
					AMap.clampZoom(position.zoom), position.tilt, position.bearing);
		}
		return new CameraPosition(current.target, AMap.clampZoom(zoom), current.tilt, current.bearing);
	}
}

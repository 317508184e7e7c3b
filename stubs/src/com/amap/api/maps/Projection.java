package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap map SDK's Projection: converts between map positions and pixels of the
 * map view, for the camera the map has at the time of the call. The mapping is Web Mercator with
 * 256 px (times the screen density) around the world at zoom 0, centred on the camera target at
 * the middle of the view; bearing and tilt are not drawn.
 */
public final class Projection {

	private final AMap map;

	Projection(AMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng latLng) {
		CameraPosition cam = map.getCameraPosition();
		double scale = map.worldSize(cam.zoom);
		double dx = (latLng.longitude - cam.target.longitude) / 360.0 * scale;
		double dy = (mercatorY(cam.target.latitude) - mercatorY(latLng.latitude)) / (2 * Math.PI) * scale;
		return new Point((int) Math.round(map.viewWidth() / 2.0 + dx),
				(int) Math.round(map.viewHeight() / 2.0 + dy));
	}

	public LatLng fromScreenLocation(Point point) {
		CameraPosition cam = map.getCameraPosition();
		double scale = map.worldSize(cam.zoom);
		double lon = cam.target.longitude + (point.x - map.viewWidth() / 2.0) / scale * 360.0;
		double y = mercatorY(cam.target.latitude) - (point.y - map.viewHeight() / 2.0) / scale * 2 * Math.PI;
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(y)) - Math.PI / 2);
		return new LatLng(lat, lon);
	}

	static double mercatorY(double latitude) {
		double lat = Math.max(-85.0511, Math.min(85.0511, latitude));
		double rad = Math.toRadians(lat);
		return Math.log(Math.tan(Math.PI / 4 + rad / 2));
	}
}

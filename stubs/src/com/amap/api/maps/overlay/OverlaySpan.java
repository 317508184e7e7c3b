package com.amap.api.maps.overlay;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Part of the AMap overlay stand-ins (DrivingRouteOverlay, PoiOverlay): moves the camera so that
 * every given point is in view, centred, with a margin.
 */
final class OverlaySpan {

	private OverlaySpan() {
	}

	static void zoomToSpan(AMap map, List<LatLng> points) {
		if (map == null || points.isEmpty()) {
			return;
		}
		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (LatLng p : points) {
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLon = Math.min(minLon, p.longitude);
			maxLon = Math.max(maxLon, p.longitude);
		}
		CameraPosition cam = map.getCameraPosition();
		LatLng center = new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2);
		// The camera target is drawn at the middle of the view, so twice its screen point is the
		// view size.
		Point mid = map.getProjection().toScreenLocation(cam.target);
		Point sw = map.getProjection().toScreenLocation(new LatLng(minLat, minLon));
		Point ne = map.getProjection().toScreenLocation(new LatLng(maxLat, maxLon));
		double spanX = Math.abs(ne.x - sw.x);
		double spanY = Math.abs(sw.y - ne.y);
		float zoom = cam.zoom;
		if (mid.x > 0 && mid.y > 0 && (spanX > 0 || spanY > 0)) {
			double fit = Math.min(spanX > 0 ? 2.0 * mid.x * 0.8 / spanX : Double.MAX_VALUE,
					spanY > 0 ? 2.0 * mid.y * 0.8 / spanY : Double.MAX_VALUE);
			zoom = (float) (cam.zoom + Math.log(fit) / Math.log(2));
		}
		map.moveCamera(CameraUpdateFactory.newCameraPosition(
				new CameraPosition(center, zoom, cam.tilt, cam.bearing)));
	}
}

package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's DrivingRouteOverlay: draws a driving route on a map. The stand-in
 * route search answers straight lines, so the overlay draws a start and an end marker (titles
 * "起点", "终点") and a dotted line of small circles between them.
 */
public class DrivingRouteOverlay {

	private static final int DOTS = 24;

	private final AMap map;
	private final DrivePath path;
	private final LatLng start;
	private final LatLng end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Circle> dots = new ArrayList<Circle>();

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.path = path;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.end = new LatLng(end.getLatitude(), end.getLongitude());
	}

	public void addToMap() {
		float radius = Math.max(2f, path.getDistance() / (DOTS * 6f));
		for (int i = 1; i < DOTS; i++) {
			double f = (double) i / DOTS;
			LatLng p = new LatLng(start.latitude + (end.latitude - start.latitude) * f,
					start.longitude + (end.longitude - start.longitude) * f);
			dots.add(map.addCircle(new CircleOptions().center(p).radius(radius)
					.fillColor(Color.rgb(0x30, 0x80, 0xE0)).strokeWidth(0)));
		}
		markers.add(map.addMarker(new MarkerOptions().position(start).title("起点")));
		markers.add(map.addMarker(new MarkerOptions().position(end).title("终点")));
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		for (Circle c : dots) {
			c.remove();
		}
		markers.clear();
		dots.clear();
	}

	/** Moves the camera so the whole route is in view. */
	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		points.add(start);
		points.add(end);
		OverlaySpan.zoomToSpan(map, points);
	}
}

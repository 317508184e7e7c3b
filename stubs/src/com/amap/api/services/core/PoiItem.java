package com.amap.api.services.core;

/**
 * Stand-in for the AMap search SDK's PoiItem: a named place, where it is and how far (metres) it
 * lies from the point that was searched around (-1 when not known).
 */
public class PoiItem {

	private final String title;
	private final LatLonPoint point;
	private final int distance;

	public PoiItem(String title, LatLonPoint point, int distance) {
		this.title = title;
		this.point = point;
		this.distance = distance;
	}

	public String getTitle() {
		return title;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public int getDistance() {
		return distance;
	}
}

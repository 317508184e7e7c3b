package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's DrivePath: one driving route and its length in metres.
 */
public class DrivePath {

	/**
	 * Only the length is kept, while AMap's DrivePath also carries the route's duration and its
	 * steps.
	 */
	private final float distance;

	DrivePath(float distance) {
		this.distance = distance;
	}

	public float getDistance() {
		return distance;
	}
}

package com.amap.api.services.road;

/**
 * Stand-in for the AMap search SDK's Crossroad: a crossing of two roads near a reverse-geocoded
 * point.
 */
public class Crossroad {

	private final String firstRoadName;
	private final String secondRoadName;

	public Crossroad(String firstRoadName, String secondRoadName) {
		this.firstRoadName = firstRoadName;
		this.secondRoadName = secondRoadName;
	}

	public String getFirstRoadName() {
		return firstRoadName;
	}

	public String getSecondRoadName() {
		return secondRoadName;
	}
}

package com.amap.api.maps.offlinemap;

/**
 * Stand-in for the AMap map SDK's OfflineMapCity: one city's offline map: name, city code, size
 * of the package in bytes, state (OfflineMapStatus) and how much of it is done (0..100).
 */
public class OfflineMapCity {

	private final String city;
	private final String code;
	private final long size;
	private int state = OfflineMapStatus.STOP;
	private int completeCode;

	OfflineMapCity(String city, String code, long size) {
		this.city = city;
		this.code = code;
		this.size = size;
	}

	public String getCity() {
		return city;
	}

	public String getCode() {
		return code;
	}

	public long getSize() {
		return size;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getcompleteCode() {
		return completeCode;
	}

	public void setCompleteCode(int completeCode) {
		this.completeCode = completeCode;
	}

	/** A copy, so lists handed to the app do not change under it. */
	OfflineMapCity copy() {
		OfflineMapCity c = new OfflineMapCity(city, code, size);
		c.state = state;
		c.completeCode = completeCode;
		return c;
	}

	@Override
	public String toString() {
		return city + "(" + code + ") state=" + state + " " + completeCode + "%";
	}
}

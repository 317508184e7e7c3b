package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.road.Crossroad;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's RegeocodeAddress: what reverse geocoding found at a point:
 * the formatted address (null when nothing was found), the district, and the roads, crossroads
 * and named places nearby.
 */
public class RegeocodeAddress {

	private final String formatAddress;
	private final String district;
	private final List<RegeocodeRoad> roads;
	private final List<Crossroad> crossroads;
	private final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, String district, List<RegeocodeRoad> roads,
			List<Crossroad> crossroads, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.district = district;
		this.roads = roads != null ? roads : new ArrayList<RegeocodeRoad>();
		this.crossroads = crossroads != null ? crossroads : new ArrayList<Crossroad>();
		this.pois = pois != null ? pois : new ArrayList<PoiItem>();
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getDistrict() {
		return district;
	}

	public List<RegeocodeRoad> getRoads() {
		return roads;
	}

	public List<Crossroad> getCrossroads() {
		return crossroads;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}

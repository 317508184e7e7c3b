package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's PoiOverlay: shows found places as markers titled with their names.
 */
public class PoiOverlay {

	private final AMap map;
	private final List<PoiItem> pois;
	private final List<Marker> markers = new ArrayList<Marker>();

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.map = map;
		this.pois = pois != null ? pois : new ArrayList<PoiItem>();
	}

	public void addToMap() {
		for (PoiItem poi : pois) {
			LatLonPoint p = poi.getLatLonPoint();
			if (p != null) {
				markers.add(map.addMarker(new MarkerOptions()
						.position(new LatLng(p.getLatitude(), p.getLongitude())).title(poi.getTitle())));
			}
		}
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	/** Moves the camera so every place is in view. */
	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (PoiItem poi : pois) {
			if (poi.getLatLonPoint() != null) {
				points.add(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()));
			}
		}
		OverlaySpan.zoomToSpan(map, points);
	}
}

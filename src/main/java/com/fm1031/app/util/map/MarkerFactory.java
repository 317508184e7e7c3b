/*
 * Declares one static marker-building method, which as written returns null.
 */
package com.fm1031.app.util.map;

import com.amap.api.maps.model.Marker;

public class MarkerFactory {
	
	public static Marker[] createRoadFactory() {
		return null;
	}

}

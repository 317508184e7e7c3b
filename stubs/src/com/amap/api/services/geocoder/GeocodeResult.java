package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search SDK's GeocodeResult: the answer to a forward (address to point)
 * geocoding query. The app makes no such query and its listeners read nothing from it; the type
 * is here for the listener's signature.
 */
public class GeocodeResult {

	private GeocodeResult() {
	}
}

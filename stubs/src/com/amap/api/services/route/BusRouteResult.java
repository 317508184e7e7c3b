package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's BusRouteResult: answer of a bus route search. The app asks
 * only for driving routes; the type is here for the listener's signature.
 */
public class BusRouteResult {

	private BusRouteResult() {
	}
}

package com.amap.api.services.route;

/**
 * Stand-in for the AMap search SDK's WalkRouteResult: answer of a walking route search. The app
 * asks only for driving routes; the type is here for the listener's signature.
 */
public class WalkRouteResult {

	private WalkRouteResult() {
	}
}

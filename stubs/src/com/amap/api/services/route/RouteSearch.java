package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap search SDK's RouteSearch (driving routes). It has no road network: the
 * route it answers is the straight line between start and target, its length by the haversine
 * formula. The answer comes on the main thread: code 0 with the route, or
 * ERROR_INVALID_PARAMETER (24) when start or target is missing.
 */
public class RouteSearch {

	/** Result code for a query without start or target. */
	static final int ERROR_INVALID_PARAMETER = 24;

	/** Start and target of a route. */
	public static class FromAndTo {
		private final LatLonPoint from;
		private final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	/**
	 * A driving route query: start and target, driving mode, points to pass, areas and a road to
	 * avoid. The straight-line stand-in uses only start and target.
	 */
	public static class DriveRouteQuery {
		private final FromAndTo fromAndTo;
		private final int mode;
		private final List<LatLonPoint> passedByPoints;
		private final List<List<LatLonPoint>> avoidPolygons;
		private final String avoidRoad;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.mode = mode;
			this.passedByPoints = passedByPoints;
			this.avoidPolygons = avoidPolygons;
			this.avoidRoad = avoidRoad;
		}
	}

	/** Answers of the route searches, on the main thread. */
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/** Computes the route and answers on the next turn of the main thread. */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final DriveRouteResult result;
		final int rCode;
		if (query == null || query.fromAndTo == null || query.fromAndTo.from == null
				|| query.fromAndTo.to == null) {
			result = null;
			rCode = ERROR_INVALID_PARAMETER;
		} else {
			LatLonPoint from = query.fromAndTo.from;
			LatLonPoint to = query.fromAndTo.to;
			// Unlike AMap's RouteSearch, which plans along roads and honours mode, waypoints and
			// avoid areas, this uses only start and target.
			double metres = from.distanceTo(to);
			List<DrivePath> paths = new ArrayList<DrivePath>();
			paths.add(new DrivePath((float) metres));
			result = new DriveRouteResult(from, to, paths);
			rCode = 0;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDriveRouteSearched(result, rCode);
				}
			}
		});
	}
}

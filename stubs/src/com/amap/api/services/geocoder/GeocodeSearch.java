package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.road.Crossroad;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the AMap search SDK's GeocodeSearch (reverse geocoding). It asks the platform
 * android.location.Geocoder on a worker thread for the addresses around the point and answers on
 * the main thread through the listener: result code 0 with the address (its formatted address is
 * null when the geocoder knows nothing there), or ERROR_IO (27) when no geocoder is present or it
 * fails. Roads are the distinct streets of the addresses found within the query radius, nearest
 * first; the crossroad is the meeting of the two nearest of them; the places are the named
 * features among them.
 */
public class GeocodeSearch {

	/** Coordinate type of AMap (GCJ-02) points. */
	public static final String AMAP = "autonavi";

	/** Result code when the geocoder is missing or fails. */
	static final int ERROR_IO = 27;

	private static final int MAX_ADDRESSES = 10;

	/** Answers of the searches; both run on the main thread. */
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Starts reverse geocoding of the query's point; the answer comes to the listener. */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int code;
				try {
					result = new RegeocodeResult(regeocode(query));
					code = 0;
				} catch (IOException e) {
					code = ERROR_IO;
				} catch (RuntimeException e) {
					code = ERROR_IO;
				}
				final RegeocodeResult answer = result;
				final int rCode = code;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(answer, rCode);
						}
					}
				});
			}
		}, "GeocodeSearch");
		worker.setDaemon(true);
		worker.start();
	}

	private RegeocodeAddress regeocode(RegeocodeQuery query) throws IOException {
		if (query == null || query.point == null || !Geocoder.isPresent()) {
			throw new IOException("no geocoder");
		}
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		List<Address> found = geocoder.getFromLocation(query.point.getLatitude(),
				query.point.getLongitude(), MAX_ADDRESSES);
		if (found == null || found.isEmpty()) {
			return new RegeocodeAddress(null, null, null, null, null);
		}
		Address first = found.get(0);
		List<RegeocodeRoad> roads = new ArrayList<RegeocodeRoad>();
		List<String> roadNames = new ArrayList<String>();
		List<PoiItem> pois = new ArrayList<PoiItem>();
		List<String> poiNames = new ArrayList<String>();
		for (Address a : found) {
			float distance = -1f;
			LatLonPoint where = null;
			if (a.hasLatitude() && a.hasLongitude()) {
				where = new LatLonPoint(a.getLatitude(), a.getLongitude());
				distance = (float) query.point.distanceTo(where);
				if (query.radius > 0 && distance > query.radius) {
					continue;
				}
			}
			String road = a.getThoroughfare();
			if (!empty(road) && !roadNames.contains(road)) {
				roadNames.add(road);
				roads.add(new RegeocodeRoad(road, distance));
			}
			String feature = a.getFeatureName();
			if (!empty(feature) && !feature.equals(road) && !feature.equals(a.getSubThoroughfare())
					&& !poiNames.contains(feature)) {
				poiNames.add(feature);
				pois.add(new PoiItem(feature, where, Math.round(distance)));
			}
		}
		sortRoads(roads);
		List<Crossroad> crossroads = new ArrayList<Crossroad>();
		if (roads.size() >= 2) {
			crossroads.add(new Crossroad(roads.get(0).getName(), roads.get(1).getName()));
		}
		return new RegeocodeAddress(formatAddress(first), first.getSubLocality(), roads, crossroads, pois);
	}

	/** Nearest first; roads of unknown distance (-1) after the known ones. */
	private static void sortRoads(List<RegeocodeRoad> roads) {
		java.util.Collections.sort(roads, new java.util.Comparator<RegeocodeRoad>() {
			@Override
			public int compare(RegeocodeRoad a, RegeocodeRoad b) {
				float da = a.getDistance() < 0 ? Float.MAX_VALUE : a.getDistance();
				float db = b.getDistance() < 0 ? Float.MAX_VALUE : b.getDistance();
				return Float.compare(da, db);
			}
		});
	}

	/** The address lines joined; without lines, province, city, district, street and number. */
	private static String formatAddress(Address a) {
		StringBuilder sb = new StringBuilder();
		if (a.getMaxAddressLineIndex() >= 0) {
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				if (!empty(a.getAddressLine(i))) {
					sb.append(a.getAddressLine(i));
				}
			}
		} else {
			String[] parts = { a.getAdminArea(), a.getLocality(), a.getSubLocality(),
					a.getThoroughfare(), a.getSubThoroughfare() };
			for (String p : parts) {
				if (!empty(p)) {
					sb.append(p);
				}
			}
		}
		return sb.toString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}

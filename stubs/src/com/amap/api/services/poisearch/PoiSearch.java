package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the AMap search SDK's PoiSearch (keyword search of places in a city). It hands the
 * city and keyword to the platform android.location.Geocoder's name lookup on a worker thread and
 * answers on the main thread: result code 0 with the asked page of the places found (no suggested
 * cities), or 27 (network error) when no geocoder is present or it fails.
 */
public class PoiSearch {

	/** A keyword search: keyword, place type ("" for any), city; paged. */
	public static class Query {
		private final String keyword;
		private final String type;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword;
			this.type = type;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	/** Answers of the searches, on the main thread. */
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	private final Context context;
	private final Query query;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Starts the search; the answer comes to the listener. */
	public void searchPOIAsyn() {
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
				int pageCount = 0;
				int code = 0;
				try {
					if (!Geocoder.isPresent()) {
						throw new java.io.IOException("no geocoder");
					}
					// Unlike AMap's PoiSearch, which asks AMap's servers, this uses the platform
					// Geocoder's name lookup and ignores the query's place type.
					List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocationName(
							query.city + " " + query.keyword, (query.pageNum + 1) * query.pageSize);
					found = found != null ? found : new ArrayList<Address>();
					pageCount = (found.size() + query.pageSize - 1) / query.pageSize;
					for (int i = query.pageNum * query.pageSize; i < found.size(); i++) {
						Address a = found.get(i);
						String title = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
						pois.add(new PoiItem(title, a.hasLatitude() && a.hasLongitude()
								? new LatLonPoint(a.getLatitude(), a.getLongitude()) : null, -1));
					}
				} catch (java.io.IOException | RuntimeException e) {
					code = 27;
				}
				final PoiResult result = new PoiResult(query, pois, pageCount, new ArrayList<SuggestionCity>());
				final int rCode = code;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(result, rCode);
						}
					}
				});
			}
		}, "PoiSearch");
		worker.setDaemon(true);
		worker.start();
	}
}

package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;

/**
 * Stand-in for the AMap search SDK's PoiSearch (keyword search of places in a city). The stand-in
 * has no place database, so every search answers, on the main thread, result code 0 with an empty
 * page (no places, no pages, no suggested cities) for the query that was asked.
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

	private final Query query;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Answers the query with an empty page on the next turn of the main thread. */
	public void searchPOIAsyn() {
		final PoiResult result = new PoiResult(query, new ArrayList<PoiItem>(), 0,
				new ArrayList<SuggestionCity>());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(result, 0);
				}
			}
		});
	}
}

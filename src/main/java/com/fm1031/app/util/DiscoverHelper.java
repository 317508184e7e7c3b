/*
 * Keeps an in-memory list of discover entries, seeds it from the disk cache under the key
 * "discover", then replaces it with the server's list once a POST to the discovery config endpoint
 * answers. On each non-empty response, entries that differ from the previous list are flagged as
 * new, the merged list is saved back to the cache, and an optional Handler is sent message 102.
 * Callers read the list as two slices: the first 7 entries and the rest.
 */
package com.fm1031.app.util;

import android.os.Handler;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.db.ACache;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.JsonHolder;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoverHelper {
	public static final String TAG = DiscoverHelper.class.getSimpleName();
	/**
	 * Single shared instance, created lazily by getInstace on its first call and returned
	 * unchanged afterward.
	 */
	private static DiscoverHelper discoverModelHelper;
	private static ACache mCache;
	/**
	 * Optional listener; when set, it receives message 102 after each successful refresh.
	 */
	public Handler mHandler;
	/**
	 * Backing list for every getter; the response callback clears and refills this same object
	 * rather than replacing it.
	 */
	private ArrayList<DiscoverModel> discoverActions;
	private ArrayList<DiscoverModel> data;
	private DiscoverHelper() {
		discoverActions = new ArrayList<DiscoverModel>();
	}

	public static DiscoverHelper getInstace() {
		if (discoverModelHelper == null)
			discoverModelHelper = new DiscoverHelper();
		return discoverModelHelper;
	}

	/**
	 * True as soon as any of the first 7 entries has a non-empty newTag. With fewer than 7 entries
	 * getDiscoverData gives null, so a cache reload and network request start and false is
	 * returned.
	 */
	public  boolean hasNews() {
		boolean hasNew = false;
		List<DiscoverModel> disCoverData = getInstace().getDiscoverData();
		if(disCoverData!=null){
			
			for (int i = 0; i < disCoverData.size(); i++) {
				if(!StringUtil.empty(disCoverData.get(i).newTag)){
					hasNew = true;
					return hasNew;
				}
			}
		} else {
			getInstace().initData();
		}
		return hasNew;
	}
	/**
	 * Clears the list first, so after this call it holds only cached entries until the request
	 * answers.
	 */
	public void initData() {
		if (discoverActions != null) {
			discoverActions.clear();
		}
		mCache = ACache.get(BaseApp.mApp);
		ArrayList<DiscoverModel> cacheData = (ArrayList<DiscoverModel>) mCache.getAsObject("discover");
		if (cacheData != null && cacheData.size() > 0) {
			discoverActions.addAll(cacheData);
		}
		requestData();
	}

	public void requestData() {
		HashMap<String, String> params = AHttpParams.getInstance();
		// method 1 = POST
		NewGsonRequest<JsonHolder<ArrayList<DiscoverModel>>> request = new NewGsonRequest<JsonHolder<ArrayList<DiscoverModel>>>(1, "http://api.discovery.example:81/v32/Discovery/Config", new TypeToken<JsonHolder<ArrayList<DiscoverModel>>>() {
		}, responseListenerSugDiscorver(), null, params);
		// Disables response caching so every call reaches the server; tag 1001 lets the request be
		// found or cancelled in the queue.
		request.setShouldCache(false);
		request.setTag(1001);
		AHttp.getRequestQueue().add(request);
	}

	public List<DiscoverModel> getData() {
		return discoverActions;
	}

	public synchronized void saveData() {
		if (mCache == null)
			mCache = ACache.get(BaseApp.mApp);
		mCache.put("discover", discoverActions);
	}

	/**
	 * Returns a subList view of the first 7 entries, not a copy, so it follows later changes to
	 * the backing list; with fewer than 7 entries the result is null.
	 */
	public List<DiscoverModel> getDiscoverData() {
		if (discoverActions != null && discoverActions.size() >= 7) {
			return discoverActions.subList(0, 7);
		}
		return null;
	}
	
	/**
	 * Entries from index 7 to the end, as a view; null unless there are at least 8.
	 */
	public List<DiscoverModel> getMoreData() {
		if (discoverActions != null && discoverActions.size() > 7) {
			return discoverActions.subList(7, discoverActions.size());
		}
		return null;
	}	

	private Response.Listener<JsonHolder<ArrayList<DiscoverModel>>> responseListenerSugDiscorver() {
		return new Response.Listener<JsonHolder<ArrayList<DiscoverModel>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<DiscoverModel>> response) {
				// Empty or missing data leaves the current list, the cache and the handler
				// untouched.
				if (response != null && response.data != null && response.data.size() != 0) {
					if (discoverActions != null && discoverActions.size() > 0) {
						// Flags must be computed against the old entries before they are cleared
						// just below.
						updateData(response.data);
					} 
					discoverActions.clear();
					discoverActions.addAll(response.data);
					saveData();

					if (mHandler != null)
						mHandler.sendEmptyMessage(102);
				}
			}
		};
	}

	/**
	 * Marks flags on the incoming objects, which then replace the old list. Example: an item that
	 * contains() does not find gets newTag "new". An item whose first url match has the same id
	 * and isNew false stays unchanged. Otherwise it becomes new and copies that old entry's
	 * newTag.
	 */
	protected void updateData(ArrayList<DiscoverModel> newData) {
		for (DiscoverModel dm2 : newData) {
			if (!discoverActions.contains(dm2)) {
				dm2.isNew = true;
				dm2.newTag = "new";
				continue;
			}

			for (DiscoverModel dm1 : discoverActions) {
				if (dm2.url.equals(dm1.url)) {
					if (dm2.id.equals(dm1.id)) {
						if (!dm1.isNew)
							break;
					}
					dm2.isNew = true;
					dm2.newTag = dm1.newTag;
					break;
				}
			}
		}
	}

}

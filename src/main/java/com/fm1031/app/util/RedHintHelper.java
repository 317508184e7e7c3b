package com.fm1031.app.util;

import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RedHintData;
import com.google.gson.reflect.TypeToken;
import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

/**
 * Loads the badge counts (POST RedHint/Index -> RedHintData) into {@link RedHint} and marks
 * things read. The server counts all announcements, activities and shop news; the counts the
 * user has already seen are kept in KV ("red_hint_read_notice", "_activity", "_business"), and a
 * dot shows while the server count is above the seen one. New prizes are marked read on the
 * server (RedHint/DelPrizeHint).
 */
public class RedHintHelper {

	public static final String TAG = "RedHintHelper";

	static final String URL_INDEX = "http://api.appserver.example:81/v32/RedHint/Index";
	static final String URL_DEL_PRIZE_HINT = "http://api.appserver.example:81/v32/RedHint/DelPrizeHint";

	private static final String KEY_NOTICE = "red_hint_read_notice";
	private static final String KEY_ACTIVITY = "red_hint_read_activity";
	private static final String KEY_BUSINESS = "red_hint_read_business";

	/** The last counts from the server. */
	private static RedHintData lastData;

	/**
	 * Fetches the counts. cancelPending true drops a fetch still under way first; false leaves it
	 * (callers that want it gone cancel the tag "RedHintHelper" themselves).
	 */
	public static void getRedHintInfo(boolean cancelPending) {
		if (cancelPending) {
			AHttp.getRequestQueue().cancelAll(TAG);
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", MobileUser.getInstance().id + "");
		// method 1 = POST
		NewGsonRequest<JsonHolder<RedHintData>> request = new NewGsonRequest<JsonHolder<RedHintData>>(1,
				URL_INDEX, new TypeToken<JsonHolder<RedHintData>>() {
				}, new Response.Listener<JsonHolder<RedHintData>>() {
					@Override
					public void onResponse(JsonHolder<RedHintData> response) {
						Log.d(TAG, "----red hint----" + response);
						if (response != null && response.state == 200 && response.data != null) {
							apply(response.data);
						}
					}
				}, null, params);
		request.setShouldCache(false);
		request.setTag(TAG);
		AHttp.getRequestQueue().add(request);
	}

	/** Sets the RedHint flags from the server counts and the counts already seen. */
	static synchronized void apply(RedHintData data) {
		lastData = data;
		RedHint hint = RedHint.getInstance();
		hint.message = data.message;
		hint.isShakeGoodsShow = data.new_prize > 0;
		hint.isMyGoodShow = data.my_prize > 0;
		hint.isUpdateShow = data.androidVersion != 0;
		hint.isNoticeShow = data.announce > readCount(KEY_NOTICE);
		hint.isActivityShow = data.activity > readCount(KEY_ACTIVITY);
		hint.isBusinessShow = data.business > readCount(KEY_BUSINESS);
	}

	/** The new prize dot: cleared here and on the server. */
	public static void markNewGoodRead() {
		RedHint.getInstance().isShakeGoodsShow = false;
		synchronized (RedHintHelper.class) {
			if (lastData != null) {
				lastData.new_prize = 0;
			}
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", MobileUser.getInstance().id + "");
		NewGsonRequest<JsonHolder<String>> request = new NewGsonRequest<JsonHolder<String>>(1,
				URL_DEL_PRIZE_HINT, new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						Log.d(TAG, "----prize hint cleared----" + response);
					}
				}, null, params);
		request.setShouldCache(false);
		request.setTag(TAG);
		AHttp.getRequestQueue().add(request);
	}

	public static void markNoticeRead() {
		RedHint.getInstance().isNoticeShow = false;
		saveReadCount(KEY_NOTICE, lastData == null ? -1 : lastData.announce);
	}

	public static void markActivityRead() {
		RedHint.getInstance().isActivityShow = false;
		saveReadCount(KEY_ACTIVITY, lastData == null ? -1 : lastData.activity);
	}

	public static void markBusinessRead() {
		RedHint.getInstance().isBusinessShow = false;
		saveReadCount(KEY_BUSINESS, lastData == null ? -1 : lastData.business);
	}

	private static int readCount(String key) {
		return BaseApp.mApp.kv.getInt(key, 0);
	}

	/** Remembers the count seen; -1 = no count known yet, nothing to remember. */
	private static synchronized void saveReadCount(String key, int count) {
		if (count < 0) {
			return;
		}
		BaseApp.mApp.kv.put(key, count);
		BaseApp.mApp.kv.commit();
	}
}

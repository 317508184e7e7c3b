/*
 * Holds click-callback interfaces that pass a view and a list position, plus a delete request. del
 * sends the entry id and user id as a request only when the network check passes. Its response and
 * error are only logged, so the caller gets no result.
 */
package com.fm1031.app.v3.discover.infomation;

import android.content.Context;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.Map;

public class PubInfoHelper {
	public static final String TAG = "PubInfoHelper";	
	public interface OnGoodClick {
		public void onclick(View view, int position);
	}

	public interface OnMoreClick {
		public void onclick(View view, int position);
	}

	public interface OnShareClick {
		public void onclick(View view, int position);
	}

	

	/**
	 * 删除
	 * 
	 * @param context
	 * @param id
	 * @param userId
	 */
	public static void del(final Context context, int id, int userId) {
		// When the check fails, nothing is sent and nothing is reported.
		if (NetUtil.isConnected(context, null)) {
			Map<String, String> params = AHttpParams.getInstance();
			params.put("id", id + "");
			params.put("userId", userId + "");

			Log.d(TAG, "--lost-- praise params:" + params.toString());
			Response.Listener<String> responseListener = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					ALog.i(TAG, "respose:" + response);
					
				}
			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					ALog.i(TAG, "----onErrorResponse---");
				}
			};
			// The reply is read as a plain String, and caching is turned off.
			NewGsonRequest<String> getDataResponse = new NewGsonRequest<String>(
					1, "http://api.service.example:81/v32/Recruit/Delete",
					new TypeToken<String>() {
					}, responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}

	}

	
}

/*
 * Sends a user id and phone number to the server's mobile-check endpoint and reports the outcome
 * only as a toast on the application context.
 */
package com.fm1031.app.util;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

public class VcodeUtil {
	public final static String TAG = "VcodeUtil";

	/**
	 * Returns as soon as the request is queued. A state of 200 shows the success string, and any
	 * other state shows the server's msg. With null as the error listener, a network failure shows
	 * no toast.
	 */
	public static void requstGetVcode(String uid, String phoneNum){
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", uid);
		params.put("mobile", phoneNum);
		Log.d(TAG, " params is :"+params.toString());
		NewGsonRequest<JsonHolder<String>> gr = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.carservice.example:81/v32/User/checkMobile", new TypeToken<JsonHolder<String>>() {},
				new Response.Listener<JsonHolder<String>>() {

					@Override
					public void onResponse(
							final JsonHolder<String> response) {
						Log.d(TAG, " http response :"+response);
						if (response.state == 200) {
							ToastFactory.toast(BaseApp.mApp, R.string.com_vcode_success, "success");
						} else {
							String s  = response.msg;
							// When the server sends no message, the com_del_failed string is shown
							// instead.
							if(StringUtil.empty(response.msg)){
								s = BaseApp.mApp.getString(R.string.com_del_failed);
							}
							ToastFactory.toast(BaseApp.mApp, s, "error");
						}
					}
				}, null, params);
		// Caching is off, so each request goes to the server.
		gr.setShouldCache(false);
		AHttp.getRequestQueue().add(gr);
		
	}

}

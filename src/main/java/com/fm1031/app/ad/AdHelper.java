/*
 * Fetches the splash advertisement and prepares it for later display. loadSplashAd posts the
 * screen-dependent image type to the ad service. On a successful, non-empty reply it keeps only
 * the first ad, stamps it with today's day of month, starts caching its first picture through
 * ImageLoader, and saves the ad as JSON in the app key-value store. isCurDay compares a day number
 * with today's, so a saved dayNum can be checked against the current date.
 */
package com.fm1031.app.ad;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AdHelper {

	private static final String TAG = "AdHelper";

	/**
	 * 判断指定日期是否为当天
	 * @param dayNum
	 * @return
	 */
	public static boolean isCurDay(int dayNum) {
		Calendar ca = Calendar.getInstance();	// 获得当前时间
		int day = ca.get(Calendar.DAY_OF_MONTH);	//本月第几天

		// Only the day of the month is compared, so dayNum 15 matches the 15th of any month.
		if(day == dayNum) {
			return true;
		}
		return false;
	}

	/**
	 * 加载广告图片并写入缓存
	 */
	@SuppressWarnings("deprecation")
	public static void loadSplashAd() throws Exception  {

		Log.d(TAG, "----广告获取HTTP--");
		HashMap<String, String> params = AHttpParams.getInstance();

		params.put("type", ScreenUtil.getAdImgType(BaseApp.mApp.screenTypes));	
		Log.e(TAG, "------params is----" + params.toString());
		// 1 = POST
		NewGsonRequest<JsonHolder<List<SplashAdInfo>>> ugr = new NewGsonRequest<JsonHolder<List<SplashAdInfo>>>(1,
				"http://api.ad-service.example:81/v32/StartAd/GetAd", 
				new TypeToken<JsonHolder<List<SplashAdInfo>>>() {},
				new Response.Listener<JsonHolder<List<SplashAdInfo>>>() {

			@Override
			public void onResponse(JsonHolder<List<SplashAdInfo>> response) {
				Log.d(AdHelper.TAG, "----缓存广告信息-" + response);
				if(response.state==200){	
					if(response!=null && response.data!=null && response.data.size()>0){

						//设置广告开启日期为当天
						Calendar ca = Calendar.getInstance();	// 获得当前时间
						int day = ca.get(Calendar.DAY_OF_MONTH);	//本月第几天
						// Stamping today's day of month into the first ad means that on the 15th
						// it stores 15, and a later isCurDay(15) returns true only on a 15th.
						response.data.get(0).dayNum = day;

						//抓取广告图片，并写入缓存
						String tmpImgUrl = response.data.get(0).pic.get(0).pic_url; 
						// Loading with a null listener only fills the image loader's cache;
						// nothing is shown here.
						ImageLoader.getInstance().loadImage("http://media.ad-service.example/get.php?id="+tmpImgUrl, null);

						Log.d(AdHelper.TAG, "----缓存广告信息-" + response.data + "");
						//缓存广告数据
						BaseApp.mApp.kv.put("splash_ad_info_v3", GsonUtil.objectToJson(response.data.get(0)));
						// commit() persists the put; the fixed key means each successful fetch
						// overwrites the previously stored ad.
						BaseApp.mApp.kv.commit();

					}
				}
			}
		}, null, params);
		// The request bypasses the request layer's response cache, so each call reaches the
		// server; with a null error listener, nothing here reacts to a failed request.
		ugr.setShouldCache(false);
		AHttp.getRequestQueue().add(ugr);

	}
}

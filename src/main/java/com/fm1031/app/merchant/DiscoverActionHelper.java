/*
 * Records a tap on a discover entry with the server, then opens the screen that entry points to.
 * doDiscoverAction first queues an uncached record request that carries the user id and the entry
 * id, and navigation never uses its response. Entries of type 2 are matched by the text in url
 * against a fixed set of keys, and each key starts a native activity, some only after login or
 * network checks. Any other type opens url in DiscoverWeb. A type-2 entry whose url matches no key
 * starts nothing.
 */
package com.fm1031.app.merchant;

import android.app.Activity;
import android.content.Intent;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.DiscoverModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.msg.NoticeList;
import com.fm1031.app.util.DialogHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.DiscoverDiscloseActivity;
import com.fm1031.app.v3.discover.accident.AccidentHome;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.fm1031.app.v3.discover.chasers.CharserActivity;
import com.fm1031.app.v3.discover.cityfreecar.CityFreeCarMain;
import com.fm1031.app.v3.discover.cityfreecar.ClaimActivity;
import com.fm1031.app.v3.discover.illegal.often.IllegalOffenPlace;
import com.fm1031.app.v3.discover.infomation.InfoMain;
import com.fm1031.app.v3.discover.lost.LostMain;
import com.fm1031.app.v3.discover.lucklamp.LuckyLampActivity;
import com.fm1031.app.v3.discover.shake.ShakeActivity;
import com.fm1031.app.v3.discover.usedcar.UsedCarMainActivity;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.AutoEstimationWeb;
import com.fm1031.app.web.BreakRulesWeb;
import com.fm1031.app.web.DiscoverWeb;
import com.fm1031.app.web.YearInspectionWeb;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class DiscoverActionHelper {

	
	/** 发现行为行为. */
	public static void  doDiscoverAction(Activity context,DiscoverModel data) {
		// The singleton user's id goes into the record request and, for the freeway entry, into
		// the share link.
		MobileUser mobileUser = MobileUser.getInstance();
		HashMap<String, String> myParams = AHttpParams.getInstance();
		myParams.put("userId", mobileUser.id + "");
		myParams.put("appId", data.id + "");
		// The success listener only logs the response, so no screen state depends on this call.
		NewGsonRequest discoverRecordRequest = new NewGsonRequest(1, "http://api.carservice.example:81/v32/Discovery/Record", new TypeToken<JsonHolder>() {}, new Response.Listener<JsonHolder>() {

			@Override
			public void onResponse(JsonHolder response) {
				Log.e("onResponse", "--response:" + response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}, myParams);
		// Caching is turned off, so the queue neither stores nor reuses a response for this record
		// call.
		discoverRecordRequest.setShouldCache(false);
		// Adding the request to the shared queue hands it off, and the method goes on to
		// navigation without waiting for it.
		AHttp.getRequestQueue().add(discoverRecordRequest);
		
		
		// Type 2 means a native screen chosen by the url key; every other type treats url as a web
		// address.
		if(data.type == 2)//native
		{
			/** 违章信息*/
			if(data.url.equals("peccancy")) //违章信息
			{
				// In these four cities violations are shown natively. The method returns here
				// whether or not verification passes, so the web page below is reached only for
				// other cities.
				if((BaseApp.city == AppConfig.CityName.LIN_YI) || 
						(BaseApp.city == AppConfig.CityName.JI_NAN) || 
						(BaseApp.city == AppConfig.CityName.WEI_FAN ||
						(BaseApp.city == AppConfig.CityName.YAN_TAI) ))
				{
					// MyIllegalInfo opens only when UserUtil.userLimitVertify accepts the context.
					if(UserUtil.userLimitVertify(context))
					{
						Intent intent = new Intent(context , MyIllegalInfo.class);
						context.startActivity(intent);
					}
					return;
				}
				// Other cities get the web violation page, which is given a title and a from value
				// of 4.
				Intent intent = new Intent(context, BreakRulesWeb.class);
				intent.putExtra("title", "违章查询");
				intent.putExtra("from", 4);
				context.startActivity(intent);
			}
			else if(data.url.equals("more")) //更多
			{
				Intent intent = new Intent(context, DiscoverMoreInternet.class);
				context.startActivity(intent);
			}
			else if(data.url.equals("announce")) //公告通知
			{
				Intent intent = new Intent(context, NoticeList.class);
				context.startActivity(intent);
			}
			else if(data.url.equals("activity")) //电台活动
			{
				// The screen starts only when UserUtil.isUserLogin(context) returns true;
				// otherwise nothing opens.
				if(UserUtil.isUserLogin(context))
				{
					Intent intent = new Intent(context, RadioActivityList.class);
					context.startActivity(intent);
				}				
			}
			else if(data.url.equals("shake")) //手机摇一摇
			{
				if(UserUtil.isUserLogin(context))
				{
					Intent intent = new Intent(context, ShakeActivity.class);
					context.startActivity(intent);
				}				
			}
			else if(data.url.equals("broadcast")) //FM收听
			{
				// Without an active Wi-Fi connection, a Wi-Fi dialog is shown instead of calling
				// DialogHelper.getFm.
				if (!NetUtil.checkIsWifiActive(context))
					DialogHelper.showWifiDialog(context);
				else
				{
					DialogHelper.getFm(context);
				}				
			}
			else if(data.url.equals("freeway"))  //高速路况 
			{
				// Opens the highway-conditions web page with a share model attached, so sharing
				// from that page uses the link built here.
				Intent intent = new Intent(context, AdWebDetail.class);
				ShareModel shareModel = new ShareModel();
				shareModel.dialogTitle = context.getString(R.string.dialogTitle);
				shareModel.content = context.getString(R.string.high_speed_rout_state_content);
				HashMap<String, String> shareParams = AHttpParams.getInstance();
				shareParams.put("id", "0");

				// The share link carries id 0 and the logged-in user's id, or uid 0 when no one is
				// logged in; user 15 gives uid "15".
				if (UserUtil.isUserLogin())
					shareParams.put("uid", mobileUser.id + "");
				else
					shareParams.put("uid", "0");
				shareModel.url = UrlProduce.getUrl("http://api.carservice.example:81/v32/Freeway/conditionShare", shareParams);

				// The share text is the content string with the link appended directly, with no
				// separator.
				shareModel.shareStr = shareModel.content + shareModel.url;
				shareModel.title = context.getString(R.string.high_speed_rout_state_title);
				shareModel.type = ShareHelper.ShareType.SHARE_URL;
				intent.putExtra("shareModel", shareModel);
				shareParams = AHttpParams.getInstance();
				intent.putExtra("cur_url", UrlProduce.getUrl("http://api.carservice.example:81/v32/Freeway/condition",shareParams));
				
				intent.putExtra("title", "高速路况");
				context.startActivity(intent);
			}
			else if(data.url.equals("car_wash")) //汽车洗车
			{
				Intent intent = new Intent();
				intent.setClass(context, MerchantWash.class);
				context.startActivity(intent);
			}
			else if(data.url.equals("lost_property")) //失物招领
			{
				Intent intent = new Intent(context, LostMain.class);
				context.startActivity(intent);
			}			
			else if(data.url.equals("hitch_hike")) //顺风车
			{
				// The stored flag defaults to true, so ClaimActivity is chosen when the key was
				// never written, and only a stored false leads to CityFreeCarMain.
				boolean is_free_car_claimed  = BaseApp.mApp.kv.getBoolean("is_free_car_claimed", true);
				
				Class targetClass = ClaimActivity.class;
				if(!is_free_car_claimed)
					targetClass = CityFreeCarMain.class;
				
				// The target is picked before the login check, but nothing starts unless the user
				// is logged in.
				if(UserUtil.isUserLogin(context))
				{
					Intent intent = new Intent(context, targetClass);
					context.startActivity(intent);
				}
				
				
			}
			else if(data.url.equals("business")) //商家 预约服务
			{
				Intent intent = new Intent(context, MerchantMoreList.class);
				context.startActivity(intent);
			}
			else if(data.url.equals("maintenance")) //车辆年检
			{
				// The annual inspection page gets a fixed URL and a title taken from string
				// resources.
				Intent intent = new Intent(context, YearInspectionWeb.class);
				intent.putExtra("cur_url", "http://api.carservice.example:81/v32/Driver/AnnualCheckDetail");
				
				intent.putExtra("cur_title", context.getString(R.string.year_inspection_title));
				HashMap<String, String> urlParams = AHttpParams.getInstance();
				urlParams.put("id", "0");
				if (UserUtil.isUserLogin())
					urlParams.put("uid", MobileUser.getInstance().id + "");
				else
					urlParams.put("uid", "0");
				context.startActivity(intent);
			}
			else if(data.url.equals("accident")) //事故车受损测试  事故车
			{
				Intent intent = new Intent(context, AccidentHome.class);
				context.startActivity(intent);
			}	
			else if(data.url.equals("multiple_violation")) //常罚路段
			{
				Intent intent = new Intent(context, IllegalOffenPlace.class);
				context.startActivity(intent);
			}	
			else if(data.url.equals("second_hand_car")) //二手车市场
			{
				Intent intent = new Intent(context, UsedCarMainActivity.class);
				context.startActivity(intent);
			}
			else if(data.url.equals("auto_insurance")) //车险购买
			{
				Intent intent = new Intent(context, AutoEstimationWeb.class);
				intent.putExtra("cur_url", "http://api.carservice.example:81/v32/Driver/AnnualCheckDetail");
				
				intent.putExtra("cur_title", "车险购买");
				context.startActivity(intent);
			}	
			else if(data.url.equals("help")) //资讯
			{
				Intent intent = new Intent(context, InfoMain.class);
				context.startActivity(intent);
			}		
			else if(data.url.equals("flash_head_light") || data.url.equals("ascendent")) //幸运灯
			{
				Intent intent = new Intent(context, LuckyLampActivity.class);
				context.startActivity(intent);
			}
			else if(data.url.equals("woodpecker")) //啄木鸟
			{
				Intent intent = new Intent(context, DiscoverDiscloseActivity.class);
				context.startActivity(intent);
			}
			else if(data.url.equals("designated_drive")) //包车 
			{
				Intent intent = new Intent(context, CharserActivity.class);
				context.startActivity(intent);
			}
		}else{
			// Appending "" turns a null url into the text "null" instead of passing null to
			// DiscoverWeb.
			Intent intent = new Intent(context, DiscoverWeb.class);
			intent.putExtra("cur_url", data.url + "");
			context.startActivity(intent);
		}
	}
	
}

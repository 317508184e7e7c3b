/*
 * Handles JPush broadcasts by first parsing the intent's JSON extra into a PushDataModel kept in
 * hold, then checking the intent action. Registration, custom-message and notification-received
 * actions are only logged. When the user opens a notification and a model was parsed,
 * startActivity routes on hold.type. For most types it checks isAppAlive: if MainActivity is
 * recorded it opens the matching screen directly, otherwise it starts Splash with the whole model
 * under "push_data". Every launch sets FLAG_ACTIVITY_NEW_TASK because the context belongs to a
 * receiver, not to an activity.
 */
package com.fm1031.app.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.fm1031.app.BaseApp;
import com.fm1031.app.faq.NewMsgList;
import com.fm1031.app.model.PushDataModel;
import com.fm1031.app.msg.MySystemMsgActivity;
import com.fm1031.app.push.MyPushIllegalInfo;
import com.fm1031.app.push.MyPushUsedCarResult;
import com.fm1031.app.shop.ShopDetail;
import com.fm1031.app.ui.Splash;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.PushNoticeDetailWeb;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	public static final String TAG = "MyReceiver";

	//推送1公告，2新回复，3违章，4二手车，5绑定车牌，6电台活动，7电台活动资格，8特约商户，9系统通知，12url
	public static final int PUSH_NOTICE = 1;
	public static final int PUSH_FAQ = 2;
	public static final int PUSH_ILLEGAL = 3;
	public static final int PUSH_USED_CAR = 4;
	public static final int BIND_CAR_SUCCESS = 5;
	public static final int PUSH_RADIO_ACT = 6;
	public static final int PUSH_RADIO_ACT_RES = 7;
	public static final int PUSH_SHOP = 8;
	public static final int PUSH_SYSTEM_INFO = 9;
	public static final int PUSH_URL = 12;
	
	/**
	 * Model parsed from the current intent's JPush extra. It is rebuilt on every onReceive before
	 * any branch reads it, and startActivity reads it to pick the target screen and its extras.
	 */
	private PushDataModel hold;
	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Parsing runs before the action check, so hold always reflects this intent's extra, even
		// for actions that never use it.
		initPushData(bundle);
		if (nm == null) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			// A null model means no usable extra was parsed; without this check startActivity
			// would throw on hold.type.
			if(hold!=null){
			startActivity(context);
			}
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Maps hold.type to a screen. Types with no case, such as 10 or 11, start nothing. Several
	 * running-app branches also start nothing when hold.id is 0, while their closed-app branches
	 * always go to Splash.
	 */
	private void startActivity(Context context){
		switch (hold.type) {
		case PUSH_NOTICE:
			// 推送公告
			Log.d(TAG, "推送公告");
			if (isAppAlive()) {
				Log.d(TAG, "推送通知-->应用打开");
				// A notice with id 0 is dropped while the app runs, though the closed-app branch
				// below still forwards it to Splash.
				if (hold.id != 0) {
					Intent it = new Intent(context, PushNoticeDetailWeb.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("notice_id", hold.id);
					context.startActivity(it);
				}
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;

		case PUSH_FAQ:
			// 推送新回复 打开新消息界面
			Log.d(TAG, "推送新回复");
			if (isAppAlive()) {
				Log.d(TAG, "推送通知-->应用打开");
				Intent it = new Intent(context, NewMsgList.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Asks the app manager to drop its NewMsgList record before the new instance is
				// started.
				BaseApp.mApp.getAppManager().removeActivity("NewMsgList");
				context.startActivity(it);
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;

		case PUSH_ILLEGAL:
			//推送违章
			Log.d(TAG, "推送违章");
			// Splash is used not only when the app is closed but also when it runs and the push
			// carried no car data. For example, a live app with car == null still lands in the
			// else branch.
			if (isAppAlive() && hold.car != null) {
				Log.d(TAG, "推送通知-->应用打开");
				Intent it = new Intent(context, MyPushIllegalInfo.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("car_data", hold.car);
				context.startActivity(it);
			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;
			
		case PUSH_USED_CAR:
			//推送新二手车处理结果
			Log.d(TAG, "推送新二手车处理结果");
			// As with violations, an id of 0 sends even a running app through Splash.
			if (isAppAlive() && hold.id != 0) {
				Log.d(TAG, "推送通知-->应用打开");
				Intent it = new Intent(context, MyPushUsedCarResult.class);
				it.putExtra("uid", hold.id);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);

			} else {
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it = new Intent(context, Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("push_data", hold);
				context.startActivity(it);
			}
			break;
			
		case BIND_CAR_SUCCESS:
			//推送绑定车牌
			Log.d(TAG, "推送绑定车牌");
			// Unlike the other types, this one ignores app state and passes no push data, so
			// Splash starts with no extras.
			Intent it = new Intent(context, Splash.class);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
			break;
			
		case PUSH_RADIO_ACT:
			//推送电台活动
			Log.d(TAG, "推送电台活动");
			if(isAppAlive()){
				Log.d(TAG, "推送电台活动-->应用打开");
				if(hold.id != 0){
					Intent it1 = new Intent(context, RadioActivityDetail.class);
					it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it1.putExtra("id", hold.id);
					context.startActivity(it1);
				}
			}else{
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it1 = new Intent(context, Splash.class);
				it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it1.putExtra("push_data", hold);
				context.startActivity(it1);
			}
			break;
		
		// Routes exactly like PUSH_RADIO_ACT, to the same detail screen keyed by hold.id.
		case PUSH_RADIO_ACT_RES:
			//参与电台活动成功并获得资格
			Log.d(TAG, "推送参与电台活动并获得资格");
			if(isAppAlive()){
				Log.d(TAG, "推送参与电台活动并获得资格-->应用打开");
				if(hold.id != 0){
					Intent it1 = new Intent(context, RadioActivityDetail.class);
					it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it1.putExtra("id", hold.id);
					context.startActivity(it1);
				}
			}else{
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it1 = new Intent(context, Splash.class);
				it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it1.putExtra("push_data", hold);
				context.startActivity(it1);
			}
			break;
			
		case PUSH_SHOP:
			//推送新特约商户
			Log.d(TAG, "推送新特约商户");
			if(isAppAlive()){
				Log.d(TAG, "推送新特约商户-->应用打开");
				if(hold.id != 0){
					Intent it1 = new Intent(context, ShopDetail.class);
					it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it1.putExtra("id", hold.id);
					context.startActivity(it1);
				}
			}else{
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it1 = new Intent(context, Splash.class);
				it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it1.putExtra("push_data", hold);
				context.startActivity(it1);
			}
			break;
			
		case PUSH_SYSTEM_INFO:
			//推送系统通知
			Log.d(TAG, "推送系统通知");
			if(isAppAlive()){
				Log.d(TAG, "推送系统通知-->应用打开");
				if(hold.id != 0){
					// hold.id only gates the launch; the system message screen receives no id.
					Intent it1 = new Intent(context, MySystemMsgActivity.class);
					it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it1);
				}
			}else{
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it1 = new Intent(context, Splash.class);
				it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it1.putExtra("push_data", hold);
				context.startActivity(it1);
			}
			break;
			
		case PUSH_URL:
			Log.d(TAG, "推送url");
			Log.e(TAG, "----hold:" + hold);
			
			if(isAppAlive()){
				Log.d(TAG, "推送通知-->应用打开");
				Intent it1 = new Intent(context, AdWebDetail.class);
				it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The model's data field is passed as the page URL with no id or null check,
				// unlike the other live-app branches.
				it1.putExtra("cur_url", hold.data);
				context.startActivity(it1);
			}else{
				Log.d(TAG, "推送通知-->应用关闭");
				Intent it1 = new Intent(context, Splash.class);
				it1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it1.putExtra("push_data", hold);
				context.startActivity(it1);
			}
			break;
		}
	}
	
	/**
	 * The app counts as running when BaseApp's activity manager reports the name "MainActivity".
	 * Any other result makes every type except BIND_CAR_SUCCESS go through Splash.
	 */
	private boolean isAppAlive() {
		return BaseApp.mApp.getAppManager().containsName("MainActivity");
	}

	// 记录推送附加数据并拼接所有 intent extra
	private static String printBundle(Bundle bundle) {
		String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
		PushDataModel p = GsonUtil.json2Object(extraStr, PushDataModel.class);
		Log.e(TAG, "jsonHold is :" + extraStr);
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return null;
	}

	/**
	 * Reads JPush's custom-extra string and converts it with GsonUtil. Whatever that returns
	 * replaces hold, including when the extra is absent.
	 */
	private void initPushData(Bundle bundle) {
		String extraStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
		hold = GsonUtil.json2Object(extraStr, PushDataModel.class);
	}
}

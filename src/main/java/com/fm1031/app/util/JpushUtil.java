/*
 * Sets up JPush: debug mode, initialisation, at most one kept notification and the device udid
 * registered as the alias. The default notification builder is chosen from two stored sound and
 * vibrate switches. The udid is also stored on the application object.
 */
package com.fm1031.app.util;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.fm1031.app.BaseApp;
import com.miroren.app.R;

import java.util.Set;

public class JpushUtil {
	public static final String TAG = JpushUtil.class.getSimpleName();
	public static BasicPushNotificationBuilder createBuilder(Context context) {
		KV kv = new KV(context);

		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		
		// Both switches are read through kv with true passed as the default argument.
		boolean notificationVoiceSwitchOn = kv.getBoolean("notification_voice_on", true);
		boolean notificationVibrateSwitchOn = kv.getBoolean("notification_vibrate_on", true);
		// The four checks below are mutually exclusive, so exactly one of them sets
		// notificationDefaults for any pair of switch values.
		if((!notificationVibrateSwitchOn ) && (!notificationVoiceSwitchOn)){
			//不声音和震动
			Log.e(TAG, "-------- no vibrate and  no voice-------");
			// Clears only the two bits and keeps any other default flags the builder already
			// holds.
			builder.notificationDefaults &= ~Notification.DEFAULT_VIBRATE;
			builder.notificationDefaults &= ~Notification.DEFAULT_SOUND;
		} 
		if(notificationVoiceSwitchOn&&notificationVibrateSwitchOn){
			Log.e(TAG, "-------- vibrate and  voice-------");
			builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		} 
		if(notificationVibrateSwitchOn&&!notificationVoiceSwitchOn){
			Log.e(TAG, "--------vibrate-------");
			builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
		}
		if(notificationVoiceSwitchOn&&!notificationVibrateSwitchOn){
			Log.e(TAG, "--------voice-------");
			builder.notificationDefaults = Notification.DEFAULT_SOUND;
		}
		return builder;
	}
	/**
	 * 初始化极光推送服务
	 */
	public static void initJpush() {
		if (BaseApp.DEBUG)
			JPushInterface.setDebugMode(true);
		else
			JPushInterface.setDebugMode(false);
		JPushInterface.init(BaseApp.mApp);
		
		// Keeps at most 1 JPush notification in the status bar at a time.
		JPushInterface.setLatestNotifactionNumber(BaseApp.mApp, 1);
		
		BaseApp.mApp.udid = JPushInterface.getUdid(BaseApp.mApp);
		JPushInterface.setAliasAndTags(BaseApp.mApp, BaseApp.mApp.udid, null, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// On result code -994 the whole initialisation, including alias registration, runs
				// again.
				if (code == -994) {
					JpushUtil.initJpush();
				}
			}
		});
		JPushInterface.setDefaultPushNotificationBuilder(createBuilder(BaseApp.mApp));
		Log.e(TAG, "BaseApp uuid: " + JPushInterface.getUdid(BaseApp.mApp));
		Log.e(TAG, "uuid" + UUIDHelper.create(BaseApp.mApp));
	}
}

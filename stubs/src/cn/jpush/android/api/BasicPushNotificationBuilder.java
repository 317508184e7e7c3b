package cn.jpush.android.api;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for JPush's BasicPushNotificationBuilder: how push notifications are to look: status
 * bar icon (0: the app's icon), Notification flags and Notification defaults (sound, vibrate...).
 */
public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags = Notification.FLAG_AUTO_CANCEL;
	public int notificationDefaults = Notification.DEFAULT_ALL;

	public BasicPushNotificationBuilder(Context context) {
	}
}

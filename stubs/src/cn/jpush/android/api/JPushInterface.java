package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the JPush push service's JPushInterface. There is no push server here: the calls
 * record their settings (debug mode, started, how many notifications to keep, alias and tags, the
 * notification builder); the device id is a random id made once and kept in the shared
 * preferences "jpush"; setting alias and tags succeeds (code 0, told on the main thread). The
 * broadcast actions and extras are those a push receiver filters on; no broadcast is ever sent.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String PREFS = "jpush";
	private static final String KEY_UDID = "udid";

	private static boolean debugMode;
	private static boolean initialized;
	private static int latestNotificationNumber;
	private static String alias;
	private static Set<String> tags;
	private static BasicPushNotificationBuilder defaultBuilder;

	private JPushInterface() {
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		// Only sets a flag; JPush's init starts its push service.
		initialized = true;
	}

	/** How many of the latest notifications stay in the status bar (the SDK's own spelling). */
	public static void setLatestNotifactionNumber(Context context, int maxNum) {
		latestNotificationNumber = maxNum;
	}

	/** This device's id, the same on every call and after restarts. */
	public static synchronized String getUdid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String udid = sp.getString(KEY_UDID, null);
		if (udid == null) {
			udid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_UDID, udid).commit();
		}
		return udid;
	}

	/** Records alias and tags; the callback hears code 0 on the main thread. */
	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
			final TagAliasCallback callback) {
		// Always reports code 0 and sends nothing; JPush sends these to its server and can report
		// error codes.
		alias = newAlias;
		tags = newTags;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, newAlias, newTags);
				}
			});
		}
	}

	public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
		defaultBuilder = builder;
	}
}

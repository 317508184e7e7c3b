package com.fm1031.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.fm1031.app.widget.ToastFactory;

/**
 * Network state checks before a request: connected or not (telling the user when not), and
 * whether the connection is Wi-Fi.
 */
public class NetUtil {

	/** True when some network is connected. */
	public static boolean isConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** The active network, or null (no context, no connectivity service or no network). */
	private static NetworkInfo activeNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * True when connected. When not, the user is told so and the given button (the one that
	 * started the action and was disabled for it; may be null) is enabled again for a retry.
	 */
	public static boolean isConnected(Context context, View btn) {
		boolean connected = isConnected(context);
		if (!connected) {
			if (context != null) {
				ToastFactory.toast(context, "网络不可用，请检查网络设置", "error");
			}
			if (btn != null) {
				btn.setEnabled(true);
			}
		}
		return connected;
	}

	/** True when the active connection is Wi-Fi. */
	public static boolean checkIsWifiActive(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}

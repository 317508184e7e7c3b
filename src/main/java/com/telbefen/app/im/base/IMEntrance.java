package com.telbefen.app.im.base;

import android.content.Context;

import com.telbefen.app.im.cache.EbCache;
import com.telbefen.app.im.listener.IMListenerInterface;
import com.telbefen.app.im.socket.NewSocketManage;

/**
 * Entry point of the IM layer. init (from BaseApp at start) sets up the cache and starts the
 * socket manager, whose timer then fetches the chat host and logs in once a user is signed in;
 * screens that want socket events register here between onCreate and onDestroy.
 */
public class IMEntrance {

	public static final String TAG = "IMEntrance";

	public static void init(Context context) {
		// The cache is set up before the socket manager starts, so the context and the listener
		// registry exist when it runs.
		EbCache.getInstance().init(context);
		NewSocketManage.Start();
	}

	/**
	 * Registers the listener under its own identity, so two screens of one class both receive
	 * events.
	 */
	public static void addListener(IMListenerInterface listener) {
		if (listener != null) {
			EbCache.getInstance().getListenerCache().addIMListener(keyOf(listener), listener);
		}
	}

	public static void removeListener(IMListenerInterface listener) {
		if (listener != null) {
			EbCache.getInstance().getListenerCache().removeIMListener(keyOf(listener));
		}
	}

	private static String keyOf(IMListenerInterface listener) {
		// The key depends on the instance, so removeListener must get the same object that was
		// added, or nothing is removed.
		return listener.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(listener));
	}
}

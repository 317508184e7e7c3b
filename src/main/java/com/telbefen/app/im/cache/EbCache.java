package com.telbefen.app.im.cache;

import android.content.Context;

import com.telbefen.app.im.listener.IMListenerInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Process-wide cache of the IM layer: the application context and the registry of the
 * listeners (screens) that NewSocketManage notifies of socket events. Listeners are added and
 * removed on the UI thread while the socket thread iterates them, so every read hands out a
 * snapshot.
 */
public class EbCache {

	private static EbCache instance;

	private Context context;

	private final ListenerCache listenerCache = new ListenerCache();

	private EbCache() {
	}

	/**
	 * Synchronized because both the socket thread and the UI thread may make the first call.
	 */
	public static synchronized EbCache getInstance() {
		if (instance == null) {
			instance = new EbCache();
		}
		return instance;
	}

	public void init(Context context) {
		// Keeps the application context, so this process-wide cache does not hold an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getContext() {
		return context;
	}

	public ListenerCache getListenerCache() {
		return listenerCache;
	}

	/**
	 * Registered IM listeners by name, in the order they were added. Adding under a name already
	 * present replaces that listener.
	 */
	public static class ListenerCache {

		/**
		 * Notification follows insertion order. Re-adding a name that is present replaces the
		 * listener but keeps its first position.
		 */
		private final Map<String, IMListenerInterface> listeners = new LinkedHashMap<String, IMListenerInterface>();

		public synchronized void addIMListener(String name, IMListenerInterface listener) {
			if (name != null && listener != null) {
				listeners.put(name, listener);
			}
		}

		public synchronized void removeIMListener(String name) {
			listeners.remove(name);
		}

		/**
		 * A copy of the current listeners, safe to iterate on any thread.
		 */
		public synchronized Iterable<IMListenerInterface> getImlistener() {
			// Works on a copy. A listener removed after the copy is taken can still get the event
			// being delivered.
			return new ArrayList<IMListenerInterface>(listeners.values());
		}
	}
}

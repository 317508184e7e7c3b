/*
 * Static entry point over the shared EbCache. init hands it the Android context, and the add and
 * remove methods register or drop IM listeners in its listener cache under a string key. The
 * single-argument overloads use the listener's runtime class name as that key.
 */
package com.telbefen.app.im.base;

import android.content.Context;

import com.telbefen.app.im.cache.EbCache;
import com.telbefen.app.im.listener.EntboostIMListenerInterface;

public class Entboost {
	/**
	 * 初始化
	 * @param context
	 */
	public static void init(Context context) {
		EbCache.getInstance().init(context);
	}
	
	public static void addListener(final String IMListenerName, final EntboostIMListenerInterface listener) {
		EbCache.getInstance().getListenerCache().addIMListener(IMListenerName, listener);
	}
	
	/**
	 * Listener 继承此类
	 * @param listener
	 */
	public static void addListener(final EntboostIMListenerInterface listener) {
		// All instances of one class produce the same key here.
		EbCache.getInstance().getListenerCache().addIMListener(listener.getClass().getName(), listener);
	}
	
	/**
	 * 移除
	 * @param IMListenerName
	 */
	public static void removeListener(final String IMListenerName) {
		EbCache.getInstance().getListenerCache().removeIMListener(IMListenerName);
	}
	
	public static void removeListener(final EntboostIMListenerInterface listener) {
		// Only the class name is passed on, not the instance, so this targets whatever entry sits
		// under that class's key.
		EbCache.getInstance().getListenerCache().removeIMListener(listener.getClass().getName());
	}
}

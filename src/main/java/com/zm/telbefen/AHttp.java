package com.zm.telbefen;

import android.content.Context;

import com.zm.telbefen.http.RequestQueue;

/**
 * The app's two request queues: one for ordinary calls and one for uploads, so that a slow upload
 * never holds back a page.
 */
public class AHttp {
	private static RequestQueue sRequestQueue;
	private static RequestQueue sMultiRequestQueue;

	/**
	 * Only the first call creates the queue; later calls keep it.
	 */
	public static synchronized void init(Context context) {
		if (sRequestQueue == null) {
			sRequestQueue = new RequestQueue(4);
		}
	}

	/**
	 * Must follow init. Four threads serve all ordinary calls.
	 */
	public static RequestQueue getRequestQueue() {
		if (sRequestQueue == null) {
			throw new IllegalStateException("AHttp.init has not been called");
		}
		return sRequestQueue;
	}

	/**
	 * Created on first use with two threads, apart from the ordinary queue.
	 */
	public static synchronized RequestQueue getMultiRequestQueue(Context context) {
		if (sMultiRequestQueue == null) {
			sMultiRequestQueue = new RequestQueue(2);
		}
		return sMultiRequestQueue;
	}
}

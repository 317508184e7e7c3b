package com.fm1031.app.util;

import android.content.Context;

import java.util.UUID;

/**
 * The device number sent at login ("deviceNumber"): a random UUID made on first use and kept in
 * KV ("device_uuid"), so it stays the same for this installation.
 */
public class UUIDHelper {

	private static final String KEY = "device_uuid";

	/**
	 * synchronized, so two first calls in this process cannot each store a different UUID.
	 */
	public static synchronized String create(Context context) {
		KV kv = new KV(context);
		String uuid = kv.getString(KEY, "");
		if (StringUtil.emptyAll(uuid)) {
			uuid = UUID.randomUUID().toString();
			kv.put(KEY, uuid);
			// Committed before returning, so later calls, even after a restart, read the same
			// value.
			kv.commit();
		}
		return uuid;
	}
}

package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's UmengUpdateAgent (app update check). There is no update server: a check
 * finds no newer version, so nothing is shown or downloaded. The Wi-Fi-only switch is kept.
 */
public class UmengUpdateAgent {

	/**
	 * Never read here, because update() checks nothing, unlike Umeng's agent, which asks its
	 * server for a newer version.
	 */
	private static boolean updateOnlyWifi = true;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** Checks for a newer version of the app: there never is one. */
	public static void update(Context context) {
	}
}

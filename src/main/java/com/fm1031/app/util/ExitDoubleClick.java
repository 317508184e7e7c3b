package com.fm1031.app.util;

import android.app.Activity;

import com.fm1031.app.BaseApp;
import com.fm1031.app.widget.ToastFactory;

/**
 * "Press back again to quit": the first back press shows a hint, a second one within the given
 * time closes every screen of the app.
 */
public class ExitDoubleClick {

	private static ExitDoubleClick instance;

	private Activity activity;

	private long lastClickTime;

	private ExitDoubleClick() {
	}

	public static synchronized ExitDoubleClick getInstance(Activity activity) {
		if (instance == null) {
			instance = new ExitDoubleClick();
		}
		// A different screen starts the count again, so a press made on an earlier screen never
		// counts as the first press.
		if (instance.activity != activity) {
			instance.activity = activity;
			instance.lastClickTime = 0;
		}
		return instance;
	}

	/**
	 * @param delay the time in ms within which the second press quits
	 * @param msg the hint (null: "再按一次退出程序")
	 */
	public void doDoubleClick(long delay, String msg) {
		long now = System.currentTimeMillis();
		// lastClickTime 0 means no first press is waiting. For example, with delay 2000, presses
		// at t and t+1500 quit, while a press at t+2500 only shows the hint again.
		if (lastClickTime != 0 && now - lastClickTime <= delay) {
			lastClickTime = 0;
			exit();
		} else {
			lastClickTime = now;
			ToastFactory.toast(activity, msg == null ? "再按一次退出程序" : msg, "info");
		}
	}

	private void exit() {
		if (BaseApp.mApp != null) {
			BaseApp.mApp.getAppManager().closeAllActivity();
		}
		// A tab screen lives inside the main frame: closing the frame closes the app.
		Activity top = activity;
		while (top != null && top.getParent() != null) {
			top = top.getParent();
		}
		if (top != null) {
			top.finish();
		}
		// Dropped so the singleton does not keep the finished screen.
		activity = null;
	}
}

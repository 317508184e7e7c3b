/*
 * A process-wide registry of activities keyed by a name, kept in insertion order. Removing an
 * entry finishes that activity unless it is already finishing, and closeAllActivity does this for
 * every entry.
 */
package com.zm.telbefen.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Open screens by name (their simple class name). Removing a screen also closes it.
 */
public class ActivityTaskManager {
	private static ActivityTaskManager sInstance;
	private final Map<String, Activity> mActivities = new LinkedHashMap<String, Activity>();

	private ActivityTaskManager() {
	}

	/**
	 * Created on first use; the method is synchronized, so concurrent first calls share one
	 * instance.
	 */
	public static synchronized ActivityTaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new ActivityTaskManager();
		}
		return sInstance;
	}

	public void putActivity(String name, Activity activity) {
		// Putting a name again replaces the earlier activity without finishing it.
		mActivities.put(name, activity);
	}

	public boolean containsName(String name) {
		return mActivities.containsKey(name);
	}

	public void removeActivity(String name) {
		Activity activity = mActivities.remove(name);
		if (activity != null && !activity.isFinishing()) {
			activity.finish();
		}
	}

	public void closeAllActivity() {
		// The keys are copied first because removeActivity changes the map during the loop.
		for (String name : new ArrayList<String>(mActivities.keySet())) {
			removeActivity(name);
		}
	}

	public int size() {
		return mActivities.size();
	}
}

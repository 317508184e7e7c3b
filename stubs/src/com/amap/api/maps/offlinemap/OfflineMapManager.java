package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AMap map SDK's OfflineMapManager. It knows a small built-in list of provinces
 * and cities (the cities the app serves) and keeps each city's offline-map state; the stand-in map
 * draws no tiles, so a "download" fetches nothing: it moves through LOADING in steps of 10% every
 * 100 ms, then UNZIP, then SUCCESS, reporting each step to the listener on the main thread. One
 * city downloads at a time, the others wait in order; pause() halts the running one, a download
 * call on it resumes it, remove() forgets a city's map. States survive restarts (shared
 * preferences "amap_offline_maps").
 */
public class OfflineMapManager {

	/** Hears every change of a city's download: state, percentage done, city name. */
	public interface OfflineMapDownloadListener {
		void onDownload(int status, int completeCode, String cityName);
	}

	private static final long STEP_MS = 100;
	private static final int STEP_PERCENT = 10;
	private static final String PREFS = "amap_offline_maps";

	private final OfflineMapDownloadListener listener;
	private final SharedPreferences prefs;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, List<OfflineMapCity>> provinces = new LinkedHashMap<String, List<OfflineMapCity>>();
	private final Map<String, String> provincePinyin = new LinkedHashMap<String, String>();
	private final List<OfflineMapCity> cities = new ArrayList<OfflineMapCity>();
	/** Cities started and not finished, in the order they were asked for. */
	private final List<OfflineMapCity> queue = new ArrayList<OfflineMapCity>();
	private OfflineMapCity active;
	private final Runnable step = new Runnable() {
		@Override
		public void run() {
			advance();
		}
	};

	public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
		this.listener = listener;
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Nominal package sizes of the stand-in's maps, in bytes.
		addProvince("山东省", "shandong",
				new OfflineMapCity("济南市", "0531", 31457280L),
				new OfflineMapCity("烟台市", "0535", 24117248L),
				new OfflineMapCity("潍坊市", "0536", 26214400L),
				new OfflineMapCity("临沂市", "0539", 25165824L));
		addProvince("河北省", "hebei", new OfflineMapCity("石家庄市", "0311", 28311552L));
		addProvince("湖北省", "hubei", new OfflineMapCity("武汉市", "027", 41943040L));
		addProvince("广西壮族自治区", "guangxi", new OfflineMapCity("南宁市", "0771", 23068672L));
		restore();
	}

	/** Cities whose map is downloaded. */
	public synchronized ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
		ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapCity c : cities) {
			if (c.getState() == OfflineMapStatus.SUCCESS) {
				list.add(c.copy());
			}
		}
		return list;
	}

	/** Cities started and not finished (loading, unpacking, waiting or paused), in order. */
	public synchronized ArrayList<OfflineMapCity> getDownloadingCityList() {
		ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
		for (OfflineMapCity c : queue) {
			list.add(c.copy());
		}
		return list;
	}

	public synchronized ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
		ArrayList<OfflineMapProvince> list = new ArrayList<OfflineMapProvince>();
		for (Map.Entry<String, List<OfflineMapCity>> e : provinces.entrySet()) {
			ArrayList<OfflineMapCity> copies = new ArrayList<OfflineMapCity>();
			for (OfflineMapCity c : e.getValue()) {
				copies.add(c.copy());
			}
			list.add(new OfflineMapProvince(e.getKey(), provincePinyin.get(e.getKey()), copies));
		}
		return list;
	}

	/**
	 * Starts (or resumes) the download of a city's map. False when the city is not in the list or
	 * its map is already downloaded.
	 */
	public synchronized boolean downloadByCityName(String cityName) throws AMapException {
		return download(findByName(cityName));
	}

	/** As downloadByCityName, by city code. */
	public synchronized boolean downloadByCityCode(String cityCode) throws AMapException {
		return download(findByCode(cityCode));
	}

	/**
	 * Asks whether a newer map of a downloaded city exists and, if so, would fetch it. The
	 * stand-in's maps never change, so the answer is always false.
	 */
	public synchronized boolean updateOfflineCityByName(String cityName) throws AMapException {
		return false;
	}

	/** Halts the running download; it and the waiting ones stay in the downloading list. */
	public synchronized void pause() {
		mainHandler.removeCallbacks(step);
		if (active != null) {
			OfflineMapCity c = active;
			active = null;
			c.setState(OfflineMapStatus.PAUSE);
			save(c);
			report(c);
		}
	}

	/** Forgets a city's map (downloaded or in progress); it goes back to not downloaded. */
	public synchronized void remove(String cityName) {
		OfflineMapCity c = findByName(cityName);
		if (c == null) {
			return;
		}
		queue.remove(c);
		if (c == active) {
			mainHandler.removeCallbacks(step);
			active = null;
		}
		c.setState(OfflineMapStatus.STOP);
		c.setCompleteCode(0);
		save(c);
		report(c);
		if (active == null) {
			startNext();
		}
	}

	// ---- inside ----

	private void addProvince(String name, String pinyin, OfflineMapCity... list) {
		List<OfflineMapCity> own = new ArrayList<OfflineMapCity>();
		for (OfflineMapCity c : list) {
			own.add(c);
			cities.add(c);
		}
		provinces.put(name, own);
		provincePinyin.put(name, pinyin);
	}

	private OfflineMapCity findByName(String name) {
		for (OfflineMapCity c : cities) {
			if (c.getCity().equals(name)) {
				return c;
			}
		}
		return null;
	}

	private OfflineMapCity findByCode(String code) {
		for (OfflineMapCity c : cities) {
			if (c.getCode().equals(code)) {
				return c;
			}
		}
		return null;
	}

	private boolean download(OfflineMapCity c) {
		if (c == null || c.getState() == OfflineMapStatus.SUCCESS) {
			return false;
		}
		if (!queue.contains(c)) {
			queue.add(c);
		}
		if (active == null) {
			// Nothing running: this city goes first, ahead of older waiting ones.
			queue.remove(c);
			queue.add(0, c);
			start(c);
		} else if (c != active) {
			c.setState(OfflineMapStatus.WAITING);
			save(c);
			report(c);
		}
		return true;
	}

	private void start(OfflineMapCity c) {
		active = c;
		c.setState(OfflineMapStatus.LOADING);
		save(c);
		report(c);
		mainHandler.postDelayed(step, STEP_MS);
	}

	private void startNext() {
		for (OfflineMapCity c : queue) {
			if (c.getState() == OfflineMapStatus.WAITING) {
				start(c);
				return;
			}
		}
	}

	private synchronized void advance() {
		OfflineMapCity c = active;
		if (c == null) {
			return;
		}
		if (c.getState() == OfflineMapStatus.LOADING) {
			int done = Math.min(100, c.getcompleteCode() + STEP_PERCENT);
			c.setCompleteCode(done);
			if (done >= 100) {
				c.setState(OfflineMapStatus.UNZIP);
			}
			save(c);
			report(c);
			mainHandler.postDelayed(step, STEP_MS);
		} else {
			active = null;
			queue.remove(c);
			c.setState(OfflineMapStatus.SUCCESS);
			c.setCompleteCode(100);
			save(c);
			report(c);
			startNext();
		}
	}

	private void report(OfflineMapCity c) {
		final int state = c.getState();
		final int complete = c.getcompleteCode();
		final String name = c.getCity();
		if (listener == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onDownload(state, complete, name);
			}
		});
	}

	private void save(OfflineMapCity c) {
		prefs.edit().putString(c.getCode(), c.getState() + "," + c.getcompleteCode()).apply();
	}

	/** Reads the saved states; a download cut off by the end of the process comes back paused. */
	private void restore() {
		for (OfflineMapCity c : cities) {
			String saved = prefs.getString(c.getCode(), null);
			if (saved == null) {
				continue;
			}
			String[] parts = saved.split(",");
			try {
				int state = Integer.parseInt(parts[0]);
				int complete = Integer.parseInt(parts[1]);
				if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.UNZIP) {
					state = OfflineMapStatus.PAUSE;
				}
				c.setState(state);
				c.setCompleteCode(complete);
				if (state == OfflineMapStatus.WAITING || state == OfflineMapStatus.PAUSE) {
					queue.add(c);
				}
			} catch (RuntimeException e) {
				prefs.edit().remove(c.getCode()).apply();
			}
		}
	}
}

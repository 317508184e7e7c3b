/*
 * Application object. In initBaseApp it publishes itself as mApp, opens the key-value store, then
 * starts location, the emoticon table, the theme and IM setup in that order. Location work goes
 * through a bound service. bindService returns before the binder arrives, so every location method
 * checks locationBinder and does nothing, or returns null or 0, until onServiceConnected has set
 * it. A caller's Handler is kept in the shared handler field and receives location messages
 * forwarded by SimpleLocationListener until parseLocation or stopLocation clears it. It also
 * offers static helpers for the activity stack and per-user values such as the database name and a
 * message sequence number.
 */
package com.fm1031.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telbefen.app.im.base.IMEntrance;
import com.amap.api.location.AMapLocation;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.rout.MyLocationService;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.JpushUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zm.telbefen.AApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApp extends AApplication {

	/**
	 * DEBUG 当前debug状态
	 */
	public static boolean DEBUG = false;

	public static final String TAG = "BaseApp";

	/**
	 * 当前的应用程序实例
	 */
	public static BaseApp mApp;

	public static AppConfig.CityName city = AppConfig.CityName.JI_NAN;

	public String themePackageName;
	public boolean isOtherTheme;
	public String udid;
	public KV kv;
	public ScreenUtil.ScreenTypes screenTypes=ScreenUtil.ScreenTypes.LEVEL_TWO;
	public List<String> mEmoticons = new ArrayList<String>();
	public Map<String, Integer> mEmoticonsId = new HashMap<String, Integer>();



	public BaseApp() {
		super();
		themePackageName="";
	}

	
	@Override
	public void initBaseApp() {
		// mApp and kv are set first because initTheme reads kv, and the static helpers below use
		// mApp.
		mApp = this;
		kv = new KV(mApp);
		initLocation();
		initEmoticon();
		initTheme();
		initIM();
	}

	public void initTheme() {
		// A missing or empty stored value falls back to this app's own package, which makes
		// isOtherTheme false.
		themePackageName = kv.getString("themePackageName", "");
		if (StringUtil.empty(themePackageName)) {
			themePackageName = getPackageName();
		}
		if (!getPackageName().equals(themePackageName)) {
			isOtherTheme = true;
		} else {
			isOtherTheme = false;
		}
		Log.i(TAG, "isOtherTheme" + isOtherTheme);
		Log.i(TAG, "themePackageName:" + themePackageName);

	}

	@Override
	public void initPush() {
		JpushUtil.initJpush();
	}

	@Override
	public void initImageLoader() {
		// Images load at thread priority NORM_PRIORITY - 2 (3), newest request first (LIFO), with
		// one cached size per image in memory. Disk files are named by MD5 in an unbounded cache
		// under FILE_BRAND_DIR.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mApp)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.discCache(new UnlimitedDiskCache(new File(FileUtil.FILE_BRAND_DIR)))
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public void initIM() {
		IMEntrance.init(getApplicationContext());
	}

	@Override
	public void initHttp() {
		super.initHttp();
	}

	private void initLocation() {
		Intent intent = new Intent(this, MyLocationService.class);
		// Binding is asynchronous; locationBinder stays null until onServiceConnected, so location
		// requests made right after startup are ignored.
		bindService(intent, conn, BIND_AUTO_CREATE);
	}

	private class SimpleLocationListener implements MyLocationService.MyLocationListener {

		@Override
		public void sendLocationMsg(int what) {
			// Messages are dropped once clearLocationData has nulled handler.
			if (handler != null) {
				handler.sendEmptyMessage(what);
			}
		}

		@Override
		public void sendLocationMsg(Message msg) {
			if (handler != null) {
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Stops location updates and drops the caller's handler but keeps the service bound, unlike
	 * stopLocation.
	 */
	public void parseLocation() {
		if (locationBinder != null) {
			clearLocationData();
		}
	}

	private void clearLocationData() {
		locationBinder.binderStopLocation();
		locationBinder.binderRemoveLocationListener();
		handler = null;
	}

	private Handler handler;

	/**
	 * Only one caller handler is kept; a second request replaces the first. Each listener forwards
	 * to whichever handler is stored when a message arrives.
	 */
	public void requestLocation(Handler handler, int requestSrc) {
		if (locationBinder != null) {
			this.handler = handler;
			locationBinder.binderSetLocationListener(new SimpleLocationListener());
			locationBinder.binderRequestLocation(requestSrc);
		}

	}

	public void setAutoReport(boolean bl) {
		if (locationBinder != null) {
			locationBinder.setAutoReport(bl);
		}

	}

	public void quickRequestLocation(Handler handler, int requestSrc) {
		if (locationBinder != null) {
			this.handler = handler;
			locationBinder.binderQuickRequestLocation(requestSrc);
			locationBinder.binderSetLocationListener(new SimpleLocationListener());

		}
	}

	public AMapLocation getLastLocation() {
		if (locationBinder != null) {
			return locationBinder.getLastLocation();
		}
		return null;
	}

	public byte getStarCount() {
		if (locationBinder != null) {
			return locationBinder.getStarCount();
		}
		return 0;
	}

	public void stopLocation() {
		if (locationBinder != null) {
			clearLocationData();
			// locationBinder is cleared, so later calls do nothing after unbinding.
			unbindService(conn);
			locationBinder = null;
		}
	}

	private MyLocationService.MyLocationBinder locationBinder;

	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Only a MyLocationBinder is accepted; any other binder leaves locationBinder null.
			if (service instanceof MyLocationService.MyLocationBinder) {
				locationBinder = (MyLocationService.MyLocationBinder) service;
			}
		}
	};

	private void initEmoticon() {
		// Fills both tables with 104 entries, zero-padding the number to three digits: i = 7 gives
		// key [f_007] and drawable f_007, i = 42 gives [f_042], and i = 104 gives [f_104].
		// getIdentifier returns 0 when no drawable of that name exists, so such keys map to 0.
		for (int i = 1; i <= 104; i++) {
			String emoticonName = null;
			int resid = 0;
			if (i < 10) {
				emoticonName = "[f_00" + i + "]";
				resid = getResources().getIdentifier("f_00" + i, "drawable", getPackageName());
			} else if (i < 100) {
				emoticonName = "[f_0" + i + "]";
				resid = getResources().getIdentifier("f_0" + i, "drawable", getPackageName());
			} else if (i < 1000) {
				emoticonName = "[f_" + i + "]";
				resid = getResources().getIdentifier("f_" + i, "drawable", getPackageName());
			}
			mEmoticons.add(emoticonName);
			mEmoticonsId.put(emoticonName, resid);
		}
	}

	/**
	 * 初始化黑名单
	 */
	private void initBlackList() {

	}

	public int msgSeq = 0;

	public static void exitActivity(String curActivityTag) {
		// mApp must be set by initBaseApp before these static helpers run.
		if (mApp.getAppManager().containsName(curActivityTag)) {
			mApp.getAppManager().removeActivity(curActivityTag);
		}
	}

	public static void back2Main(Context context) {
		mApp.getAppManager().closeAllActivity();
		Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);

	}

	public int getSeqId() {
		// Pre-increments, so the first id returned is 1.
		msgSeq++;
		return msgSeq;
	}

	public String getUserDb() {
		// The database name is per user; for example, user id 5 gives czfw_1031_5.db.
		return "czfw_1031_" + MobileUser.getInstance().id + ".db";
	}

	public String getShortDevNum() {
		return kv.getString("s_token", "");
	}

	public String getToken() {
		return kv.getString("short_dev_num", "");
	}
}

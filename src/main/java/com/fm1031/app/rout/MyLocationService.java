/*
 * Runs a bound Android service that wraps the AMap location client and hands fixes to one
 * registered listener. Clients bind, register a MyLocationListener through MyLocationBinder, and
 * ask for repeated or single fixes tagged with a request code. The next good fix reports that code
 * back, and the code then falls back to DEFAULT_LOCATION. Every good fix is also written as
 * lat/lon to the app's key-value store and kept as lastLocation. Auto-report mode switches the
 * provider from lbs to gps and asks the listener to turn GPS on when it is off.
 */
package com.fm1031.app.rout;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.Log;

public class MyLocationService extends Service implements AMapLocationListener {

	public static final String TAG = "MyLocationService";

	/**
	 * These are request codes sent to the listener; DEFAULT_LOCATION also marks, in
	 * lastRequestSrc, that no client request is pending.
	 */
	public static final int DEFAULT_LOCATION = 200;

	public static final int REQUEST_LOCATION = 201;

	public static final int REQUEST_ADDROAD = 202;

	public static final int LOCATION_FAILED = 203;
	/**
	 * gps enable
	 */
	public static final int OPEN_GPS = 205;
	/**
	 * 定位服务管理类
	 */
	private LocationManagerProxy aMapLocManager;

	private MyLocationBinder binder = new MyLocationBinder();

	public MyLocationListener mLocationListener;

	private Handler handler;

	/**
	 * Holds the code of the pending client request, which onLocationChanged sends with the next
	 * good fix and then resets. For example, after binderRequestLocation(REQUEST_ADDROAD) the next
	 * good fix sends 202, and later fixes send 200.
	 */
	private int lastRequestSrc = DEFAULT_LOCATION;

	public interface MyLocationListener {

		void sendLocationMsg(int reason);

		void sendLocationMsg(Message msg);
	}

	/**
	 * use gps for continuous location
	 */
	private boolean isAutoReport = false;

	/**
	 *  satellite count
	 */
	private byte sat = 0;

	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	public void setLocationListener(MyLocationListener locationListener) {

		mLocationListener = locationListener;
	}

	private AMapLocation lastLocation;

	@Override
	public void onCreate() {

		super.onCreate();
		startLoopLocation();
	}


	private String provider = "lbs";

	/**
	 * Tears down any existing manager before building a new one, so only one set of updates is
	 * registered. In auto-report mode, with GPS off and a listener present, it sends OPEN_GPS and
	 * returns without requesting updates, which leaves the new manager idle.
	 */
	private void startLoopLocation() {

		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
			aMapLocManager = null;
		}

		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
		if (this.isAutoReport) {
			if (!aMapLocManager.isProviderEnabled("gps") && mLocationListener != null) {
				mLocationListener.sendLocationMsg(OPEN_GPS);
				return;
			}
			provider = "gps";
		} else {
			provider = "lbs";
		}

		// Asks for updates every 60000 ms (1 * 60 * 1000), with 50 as the distance argument.
		aMapLocManager.requestLocationData(provider, 1 * 60 * 1000, 50,
				this);
	}

	/**
	 * Does the same rebuild as startLoopLocation, but always on lbs and with an interval of -1;
	 * this is the path the binder labels as locate-once, and it skips the auto-report GPS check.
	 */
	private void requestOneLocation() {
		if (aMapLocManager != null) {

			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
			aMapLocManager = null;

		}
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
		aMapLocManager.requestLocationData("lbs", -1, 50,
				this);
	}

	@Override
	public void onDestroy() {
		stopLocation();
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {

			case LocationProvider.OUT_OF_SERVICE:
				Log.i(TAG, "当前GPS状态为服务区外状态");
				break;

			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i(TAG, "当前GPS状态为暂停服务状态");
				break;

			case LocationProvider.AVAILABLE:
				Log.i(TAG, "当前GPS状态为可见状态");
				break;
		}
	}

	/**
	 * Restarts updates when a provider comes back, but only in auto-report mode, so that the gps
	 * provider is picked again.
	 */
	@Override
	public void onProviderEnabled(String provider) {

		Log.i(TAG, "---onProviderEnabled---");
		if (this.isAutoReport) {
			startLoopLocation();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

		Log.i(TAG, "---onProviderDisabled---");
		if (isAutoReport) {
			if (mLocationListener != null) {
				mLocationListener.sendLocationMsg(OPEN_GPS);
			}
		}
	}


	// 停止定位服务
	private void stopLocation() {

		// Clears the manager and the cached fix. lastRequestSrc is reset only when a manager
		// existed, so a pending request code survives a stop when no manager is active.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
			lastRequestSrc = DEFAULT_LOCATION;
		}

		aMapLocManager = null;
		lastLocation = null;
	}

	/**
	 * A fix counts as good only when it is non-null and its AMap error code is 0. A null fix
	 * reports nothing, and an error reaches the listener as LOCATION_FAILED only while a client
	 * request is pending.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLoc) {

		if (aLoc != null
				&& aLoc.getAMapException().getErrorCode() == 0) {
			// Coordinates are narrowed to float before logging and storage, which keeps only about
			// seven significant digits.
			float lat = (float) aLoc.getLatitude();
			float lon = (float) aLoc.getLongitude();

			Log.i(TAG, "--------location-------(" + lat + "," + lon + ")");
			//记录经纬度
			BaseApp.mApp.kv.put("lon", lon);
			BaseApp.mApp.kv.put("lat", lat);
			BaseApp.mApp.kv.commit();

			lastLocation = aLoc;

			// Both branches need a listener. With none registered the pending code stays set, and
			// the first good fix after a listener is added delivers it.
			if (lastRequestSrc != DEFAULT_LOCATION && mLocationListener != null) {

				mLocationListener.sendLocationMsg(lastRequestSrc);
				lastRequestSrc = DEFAULT_LOCATION;
			} else if (lastRequestSrc == DEFAULT_LOCATION && mLocationListener != null) {
				mLocationListener.sendLocationMsg(DEFAULT_LOCATION);
				Log.i(TAG, "---isAutoReport:" + isAutoReport);

			}

		} else {

			if (lastRequestSrc != DEFAULT_LOCATION && aLoc != null
					&& aLoc.getAMapException().getErrorCode() != 0 && mLocationListener != null) {

				mLocationListener.sendLocationMsg(LOCATION_FAILED);
				lastRequestSrc = DEFAULT_LOCATION;
			}
		}
	}


	/**
	 * This is the binder returned from onBind; its methods act on the enclosing service instance
	 * and share its fields.
	 */
	public class MyLocationBinder extends Binder {

		public void binderStopLocation() {
			stopLocation();
		}

		public AMapLocation getLastLocation() {

			return lastLocation;
		}

		/**
		 * 一直定位
		 * @param requestSrc
		 */
		public void binderRequestLocation(int requestSrc) {
			lastRequestSrc = requestSrc;
			startLoopLocation();
		}

		/**
		 * 只定位一次
		 * @param requestSrc
		 */
		public void binderQuickRequestLocation(int requestSrc) {
			lastRequestSrc = requestSrc;
			requestOneLocation();
		}

		public byte getStarCount() {
			return sat;
		}

		public void binderSetLocationListener(MyLocationListener locationListener) {

			setLocationListener(locationListener);
		}

		public void binderRemoveLocationListener() {

			mLocationListener = null;
		}

		/**
		 * Only switches the mode and stops updates; a later binderRequestLocation restarts them
		 * with the provider that matches the new mode.
		 */
		public void setAutoReport(boolean isAutoReport) {
			MyLocationService.this.isAutoReport = isAutoReport;
			stopLocation();
		}
	}
}

/*
 * Keeps one lazily built OfflineMapManager on the application context and relays its download
 * progress to whichever Handler was set last. Each update arrives as a MAP_ONLOAD message carrying
 * a MapLoadData. destory pauses any active downloads and drops both the manager and the shared
 * instance, so the next getInstance builds a fresh one.
 */
package com.fm1031.app.rout;

import android.os.Handler;
import android.os.Message;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.fm1031.app.BaseApp;

import java.io.Serializable;
import java.util.ArrayList;

public class OfflineMapHelper implements OfflineMapManager.OfflineMapDownloadListener {

	public static final int MAP_ONLOAD = 102;

	private static OfflineMapHelper	mOfflineMapHelper			= null;

	private Handler				loadHandler;
	// 离线地图管理实例
	private OfflineMapManager	offlineMapManager;

	public class MapLoadData implements Serializable {

		public int status;

		public int progress;

		public String cityName;

		public MapLoadData(int status, int progress, String cityName) {

			this.status = status;
			this.progress = progress;
			this.cityName = cityName;
		}
	}

	private OfflineMapHelper() {

		offlineMapManager = new OfflineMapManager(BaseApp.mApp, this);
	}

	public static OfflineMapHelper getInstance() {

		if (mOfflineMapHelper == null) {
			mOfflineMapHelper = new OfflineMapHelper();
		}

		return mOfflineMapHelper;
	}

	public void setLoadHandler(Handler loadHandler) {

		this.loadHandler = loadHandler;
	}

	/**
	 * Callbacks that arrive while no handler is set are dropped; completeCode becomes the progress
	 * field of the message payload.
	 */
	@Override
	public void onDownload(int status, int completeCode, String cityName) {

		if (loadHandler != null) {
			MapLoadData mMapLoadData = new MapLoadData(status, completeCode, cityName);
			Message mapMessage = new Message();
			mapMessage.what = MAP_ONLOAD;
			mapMessage.obj = mMapLoadData;
			loadHandler.sendMessage(mapMessage);
		}
	}

	public OfflineMapManager getOfflineMapManager() {

		return offlineMapManager;
	}

	/**
	 * Pauses only when the downloading list is non-empty. Afterwards getOfflineMapManager returns
	 * null on this instance, so callers should take a new instance from getInstance.
	 */
	public void destory() {

		if (offlineMapManager != null) {
			// 如果有正在下载,暂停下载
			ArrayList<OfflineMapCity> pager = offlineMapManager.getDownloadingCityList();
			if (pager != null && pager.size() > 0) {
				// 有正在下载的，暂停下载
				offlineMapManager.pause();
			}

			offlineMapManager = null;
		}
		mOfflineMapHelper = null;
	}

}

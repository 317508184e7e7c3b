/*
 * Broadcast receiver that adjusts offline map downloads when connectivity changes. On Wi-Fi it
 * restarts the first city in the manager's downloading list. On mobile data alone it pauses
 * downloads when any are listed, and otherwise it only logs the disconnect. Wi-Fi is checked
 * first, so with both networks connected, downloads continue.
 */
package com.telbefen.app.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.fm1031.app.rout.OfflineMapHelper;
import com.fm1031.app.util.Log;

import java.util.ArrayList;

public class NetState extends BroadcastReceiver {
	public static final String TAG="NetState";
	@Override
	public void onReceive(Context context, Intent intent) {
		// getNetworkInfo may return null on devices without that network type; the mobile
		// result is checked before use.
		ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if(wifi.isConnected()) 
		{
			Log.e("NetState", "wifi连接");
			//如果wifi连上了，则去后台下载等待中的离线地图
			OfflineMapManager	mOfflineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
				ArrayList<OfflineMapCity> loadList = mOfflineMapManager.getDownloadingCityList();
				if(null!=loadList&&loadList.size()>0){
					try {
						// Only the first listed city is started; an AMapException is printed and
						// ignored.
						mOfflineMapManager.downloadByCityCode(loadList.get(0).getCode());
					} catch (AMapException e) {
						e.printStackTrace();
					}
				}
		}
		else if(mobile != null && mobile.isConnected()) 
		{
			OfflineMapManager	mOfflineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
			ArrayList<OfflineMapCity>loadList = mOfflineMapManager.getDownloadingCityList();
			if(null!=loadList&&loadList.size()>0){
				// pause is called only when the downloading list is non-empty.
				mOfflineMapManager.pause();
			}
			Log.e("NetState", "手机连接");
		}
		else 
			{
			Log.e("NetState", "网络断开");
			}
	}
}

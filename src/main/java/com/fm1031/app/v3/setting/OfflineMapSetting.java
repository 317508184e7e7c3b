/*
 * Settings screen for offline map data, with three rows that open the cached-city list, open the
 * full city list, or clear all downloaded maps. On each resume, a pool thread asks the offline map
 * manager for downloaded cities, stores them in citys and adds up their sizes. It then posts the
 * total to mHandler, which writes it into cacheSizeTv on the main thread. Clearing walks that same
 * citys list, so it removes whatever the latest refresh stored. The refresh dereferences
 * offlineMapManager, so initOffLineMap must already have run.
 */
package com.fm1031.app.v3.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.fm1031.app.MyActivity;
import com.fm1031.app.rout.OfflineMapHelper;
import com.fm1031.app.shop.MyThreadPool;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapSetting extends MyActivity implements View.OnClickListener {

	public static final String TAG = OfflineMapSetting.class.getSimpleName();

	private TextView cacheCityTv;
	private TextView cityListTv;
	private RelativeLayout cleanCacheBtn;
	private TextView cleanCacheTag;
	private TextView cacheSizeTv;

	/** 离线地图manager **/
	private OfflineMapManager offlineMapManager;

	/** 离线地图获取是否下载城市 --- 离线数据 **/
	private List<OfflineMapCity> citys = new ArrayList<OfflineMapCity>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offline_map_setting_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		cacheCityTv = (TextView)findViewById(R.id.oms_cached_city_tv);
		cityListTv = (TextView)findViewById(R.id.oms_citys_tv);
		cleanCacheBtn = (RelativeLayout)findViewById(R.id.oms_clear_cache_rl);
		cleanCacheTag = (TextView)findViewById(R.id.oms_cache_tag_tv);
		cacheSizeTv = (TextView)findViewById(R.id.oms_cache_size_tv);
	}

	@Override
	public void initListener() {
		super.initListener();
		cacheCityTv.setOnClickListener(this);
		cityListTv.setOnClickListener(this);
		cleanCacheBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == cacheCityTv){
			Intent intent = new Intent(this, CachedMapCityList.class);
			startActivity(intent);
		}else if(v == cityListTv){
			Intent intent = new Intent(this, OfflineMapCityList.class);
			startActivity(intent);
		}else if(v == cleanCacheBtn){
			cleanCache();
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("离线地图");
		navRightBtn.setVisibility(View.GONE);
		initOffLineMap();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshCacheCitySize();
	}

	/**
	 * The manager comes from OfflineMapHelper.getInstance() rather than being built here.
	 */
	private void initOffLineMap(){
		offlineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
	}

	// 通过 offlineManager 获取所有已经下载的离线地图

	/**
	 * 获取缓存的大小
	 */
	private void refreshCacheCitySize(){
		// The query runs on a pool thread. Its result reaches views only through mHandler, and the
		// citys it stores is the list cleanCache later iterates.
		MyThreadPool.createThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				citys = offlineMapManager.getDownloadOfflineMapCityList();
				int totalSize=0;
				// A null or empty list leaves totalSize at 0, so the label shows zero instead of
				// failing. Example: cities of 1,000,000 and 500,000 bytes post 1,500,000.
				if(citys != null && citys.size() > 0){
					for (OfflineMapCity curCity : citys) {
						totalSize += curCity.getSize();
					}
				}
				Message msg = new Message();
				msg.what = REFRESH_OFFLINE_MAPE_SIZE_SIGN;
				// Boxed as an Integer, which handleMessage casts back. Changing the type here
				// means changing that cast too.
				msg.obj = totalSize;
				mHandler.sendMessage(msg);
			}
		});
	}

	public static final int REFRESH_OFFLINE_MAPE_SIZE_SIGN = 101;

	/**
	 * Created on the activity's thread, so handleMessage may update views directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				case REFRESH_OFFLINE_MAPE_SIZE_SIGN:
					int size = (Integer)msg.obj;
					cacheSizeTv.setText(StringUtil.byte2Mb(size));
					break;
			}
		}
	};

	/**
	 * 清除缓存
	 */
	private void cleanCache() {
		final AlertDialog dialog = new AlertDialog.Builder(OfflineMapSetting.this)
				.setTitle("提示").setMessage("清空所有离线地图")
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Removal runs on a pool thread. The label reset, dismiss and toast below
						// run at once on the main thread, without waiting for it.
						MyThreadPool.createThreadPool().execute(new Thread() {
							@Override
							public void run() {
								super.run();
								// Uses citys as last filled by refreshCacheCitySize. While it is
								// still the initial empty list, the loop removes nothing.
								if(citys != null && citys.size() > 0){
									for (OfflineMapCity curCity : citys) {
										offlineMapManager.remove(curCity.getCity());
									}
								}
								Log.e(TAG, "------------删除成功--------------");
							}
						});

						cacheSizeTv.setText("0.00M");
						dialog.dismiss();
						ToastFactory.toast(OfflineMapSetting.this,R.string.setting_clear_cache_success,"success",false);
					}
				}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		// Back press and outside touches no longer dismiss the dialog, so only the two buttons
		// close it.
		dialog.setCancelable(false);
	}
}

/*
 * Fetches groups of cities from the server and shows them in an expandable list, opening group 0
 * when the data arrives. initData creates the KV store, starts the request and then attaches the
 * child-click listener. cityData stays null until a response with state 200 arrives. Picking a
 * city puts its code and name into the starting intent, returns it with setResult and closes the
 * screen through BaseApp.exitActivity. If no location is known at that point, it first finds the
 * city's coordinates in a string-array resource and saves them to KV under "lat" and "lon".
 */
package com.fm1031.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.adapter.CitySelectAdapter;
import com.fm1031.app.model.CityData;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 城市选择与定位
 */
public class CitySelect extends MyActivity {
	public static final String TAG = "CitySelect";

	/**
	 * Passed to setResult when a city is picked, so the caller matches this code in
	 * onActivityResult.
	 */
	public static final int RESULET_CODE = 0;

	ExpandableListView expandableList;
	RelativeLayout topV;
	LinearLayout bodyV;
	ProgressBar proBar;

	private CityData cityData;

	private static final int SHAN_DONG_GROUP_INDEX = 0;
	private KV kv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_select_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		topV = (RelativeLayout) findViewById(R.id.telbefen_head_container);
		expandableList = (ExpandableListView) findViewById(R.id.sct_list_elv);
		proBar = (ProgressBar) findViewById(R.id.sct_progress_pb);
		// When a skin package other than the app's own is set, the two backgrounds take that
		// package's colors by resource name.
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("选择城市");
		navRightBtn.setVisibility(View.GONE);
		// kv must exist before any click, because the fallback-location branch writes to it.
		kv = new KV(this);
		doGetCityInfo();
		initListen();

	}

	/**
	 * 获取城市信息
	 */
	private void doGetCityInfo() {
		HashMap<String, String> params = AHttpParams.getInstance();
		// The same fixed cityCode is sent with every request.
		params.put("cityCode", "370100");
		// With no connection no request is made, the progress bar is hidden and no message is
		// shown.
		if (NetUtil.isConnected(this, null)) {
			proBar.setVisibility(View.VISIBLE);
			expandableList.setVisibility(View.GONE);
			NewGsonRequest<JsonHolder<CityData>> getDataResponse = new NewGsonRequest<JsonHolder<CityData>>(
					1, "http://api.service.example:81/v32/User/citycode", new TypeToken<JsonHolder<CityData>>() {
					}, new Response.Listener<JsonHolder<CityData>>() {

						@Override
						public void onResponse(JsonHolder<CityData> response) {
							proBar.setVisibility(View.GONE);
							// The list is filled only when state is 200 and data is non-null; any
							// other reply shows the data_error toast.
							if (null != response && 200 == response.state) {
								cityData = response.data;
								if (null != cityData) {
									expandableList.setVisibility(View.VISIBLE);
									CitySelectAdapter adapter = new CitySelectAdapter(CitySelect.this, cityData);
									expandableList.setAdapter(adapter);
									// 展开山东所在的第一个group
									expandableList.expandGroup(SHAN_DONG_GROUP_INDEX);
								} else {
									ToastFactory.toast(CitySelect.this, R.string.data_error, "error");
								}

							} else {
								ToastFactory.toast(CitySelect.this, R.string.data_error, "error");
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							proBar.setVisibility(View.GONE);
							ToastFactory.toast(CitySelect.this, R.string.net_busy, "error");

						}
					}, params);
			getDataResponse.setTag(1001);

			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);

		} else {
			proBar.setVisibility(View.GONE);
		}

	}

	private void initListen() {
		expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String cityName = null;
				String cityCode = null;
				// The child position is matched to a city code by taking the group map's keys in
				// their iteration order.
				Object[] cityIndex = cityData.city.get(groupPosition).keySet().toArray();
				cityCode = cityIndex[childPosition].toString();
				if (cityCode != null)
					cityName = cityData.city.get(groupPosition).get(cityCode);
				if (cityCode != null && cityName != null) {
					// 若此时定位失败，则将默认定位置为当前城市
					String lat = LocationUtil.getLatitudeDirect(CitySelect.this) + "";
					String lon = LocationUtil.getLongitude(CitySelect.this) + "";
					// The fallback runs only when StringUtil.emptyAll treats both the latitude and
					// longitude strings as empty.
					if (StringUtil.emptyAll(lat) && StringUtil.emptyAll(lon)) {
						Log.d(TAG, "Loaction is failed in home  --------");
						// 定位仍然失败，则读取各城市定位资源，根据所选城市名称查找该城市的坐标并保存
						float curLat = 0, curLon = 0;
						// Each entry is read as name,lat,lon, and the first one starting with the
						// chosen name is used; for example, an entry "Name,36.6,117.0" gives lat
						// 36.6 and lon 117.0.
						String[] cityLocations = CitySelect.this.getResources().getStringArray(R.array.citys_locations); // 读取各城市定位资源
						for (int i = 0; i < cityLocations.length; i++) {
							// 对每个字符串进行解析，将经纬度以,隔开，分别获取
							if (!cityLocations[i].startsWith(cityName))
								continue;
							else {
								Log.d(TAG, "My location city 2 : " + cityLocations[i]);
								String[] curLocationInfo = cityLocations[i].split(",");
								Log.d(TAG, "My location city 3 : " + Arrays.toString(curLocationInfo));
								// A short or malformed entry leaves both values at 0; the catch
								// keeps the click from failing.
								try {
									curLat = Float.valueOf(curLocationInfo[1]);
									curLon = Float.valueOf(curLocationInfo[2]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
						// A value of 0 means no match or no parse, so nothing is stored in that
						// case.
						if (curLat != 0 && curLon != 0) {
							kv.put("lon", curLon);
							kv.put("lat", curLat);
							kv.commit();
						}
					}
					// The starting intent is reused to carry the result back to the caller.
					Intent intent = getIntent();
					// 只是返回一下数据就完事了，谁调用它，谁在onActivityResult()方法里接收就行了
					intent.putExtra("city_code", cityCode);
					intent.putExtra("city_name", cityName);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);// 不使用切换动画
					setResult(RESULET_CODE, intent);
					// 销毁此
					BaseApp.exitActivity(TAG);
				} else {
					ToastFactory.toast(CitySelect.this, "您选的城市异常，请重新选择", "error");
				}

				// Returning false reports the child click as not handled.
				return false;
			}
		});

	}
}

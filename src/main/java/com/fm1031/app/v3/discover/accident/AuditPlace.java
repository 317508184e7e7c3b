/*
 * A map screen that shows the user's position and nearby claim service points. onCreate runs
 * initBase, initUI, initListen and initData in that order. initListen forwards onCreate to the
 * MapView and calls initMap, which configures the map, draws the position circle and marker, and
 * sends the place request. The reply fills places and adds one marker per place, and the markers
 * map links each marker back to its record. Tapping a marker fills and shows a popup panel with a
 * dial button. Tapping the map hides the panel.
 */
package com.fm1031.app.v3.discover.accident;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 类说明: 快赔服务点
 * </p>
 * 
 */
public class AuditPlace extends Activity implements AMap.OnMarkerClickListener,
		AMap.OnMapClickListener {

	public static final String TAG = "AuditPlace";

	@ViewInject(id = R.id.nav_left_btn, click = "btnClick")
	TextView navLeftBtn;
	@ViewInject(id = R.id.nav_title_tv)
	TextView navTitleTv;
	@ViewInject(id = R.id.nav_right_btn, click = "btnClick")
	TextView navRightBtn;
	LinearLayout bodyV;
	View headV;

	// 高德地图
	private MapView mapView;
	public AMap aMap;


	private CircleOptions mLoctionCircleOptions;
	private MarkerOptions mLoctionIcon;
	private LatLng mLoction;

	/**
	 * Popup panel for the selected place. onMarkerClick fills it and shows it, and onMapClick
	 * hides it.
	 */
	public static LinearLayout placeInfoHolderLl;

	private LoadingDialog loadingDialog;
	/** 设置址点列表 */
	private List<AuditPlaceModel> places = new ArrayList<AuditPlaceModel>();
	/**
	 * Links each added place marker to its record, so onMarkerClick can find the data. Other
	 * markers, such as the user's own icon, have no entry here.
	 */
	private HashMap<Marker, AuditPlaceModel> markers;

	public CameraPosition mPostionCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_place_v);
		initBase();
		initUI();
		initListen(savedInstanceState);
		initData();
	}

	/**
	 * Must run before initListen, because the place request uses loadingDialog and its reply
	 * writes to markers.
	 */
	private void initBase() {

		BaseApp.mApp.getAppManager().putActivity("AuditPlace", this);
		
		markers = new HashMap<Marker, AuditPlaceModel>();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadText(R.string.aheady_view_loading);
	}

	private void initUI() {
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.head_v);

		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		placeInfoHolderLl = (LinearLayout) findViewById(R.id.ap_pop_holder_ll);

		if (BaseApp.mApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), BaseApp.mApp.themePackageName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), BaseApp.mApp.themePackageName, "v3_nav_bg"));
		}
	}

	@Override
	protected void onResume() {
		// The MapView needs the activity's lifecycle calls forwarded to it, as onPause, onDestroy
		// and onSaveInstanceState also do.
		mapView.onResume();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	private void initData() {
		navTitleTv.setText("快赔服务点");
		navRightBtn.setVisibility(View.GONE);
	}

	/**
	 * 地图道路图标坐标
	 */
	private void refreshMapRoadIcon() {

		// Markers are added only if the map is ready. Places that arrive before that still sit in
		// places but get no marker.
		if (AMapUtil.checkReady(this, aMap)) {

			for (AuditPlaceModel road : places) {
				// Coordinates come in as strings and are parsed as floats, so a malformed value
				// throws NumberFormatException and stops the loop.
				LatLng point = new LatLng(Float.valueOf(road.latitude),
						Float.valueOf(road.longitude));
				MarkerOptions options = new MarkerOptions();
				options.position(point);
				options.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.map_place_icon));
				Marker curMarker = aMap.addMarker(options);
				markers.put(curMarker, road);
			}

		}
	}

	/**
	 * 获取址点接口
	 */
	public void getPlaceData() {

		loadingDialog.show();
		// The request is built from the parameter map returned by AHttpParams.getInstance, plus
		// the user's current longitude and latitude as strings.
		HashMap<String, String> params = AHttpParams.getInstance();

		params.put("longitude",
				new StringBuilder(String.valueOf(LocationUtil
						.getLongitude(this))).toString());
		params.put("latitude", new StringBuilder(String.valueOf(LocationUtil
				.getLatitude(this))).toString());

		Log.d(TAG, "request params :" + params.toString());
		Log.e(TAG, "----举报参数---："+params.toString());
		
		NewGsonRequest<JsonHolder<List<AuditPlaceModel>>> getDataResponse = new NewGsonRequest<JsonHolder<List<AuditPlaceModel>>>(
				1, "http://api.app.example:81/v32/Weizhang/kpcld",
				new TypeToken<JsonHolder<List<AuditPlaceModel>>>() {
				}, new Response.Listener<JsonHolder<List<AuditPlaceModel>>>() {

					@Override
					public void onResponse(
							JsonHolder<List<AuditPlaceModel>> response) {
						Log.e(TAG, "-----举报----");
						loadingDialog.dismiss();
						if (null != response) {
							// Places are taken in only when the reply state is 200. The loading
							// dialog is closed on every reply and on every error.
							if (response.state == 200) {
								// Appends to the places already held, then calls
								// refreshMapRoadIcon, which walks the whole list.
								places.addAll(response.data);
								refreshMapRoadIcon();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
					}
				}, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * This runs from initListen, after initUI and after mapView.onCreate. It sets up
	 * the map, draws the user's position and starts the place request.
	 */
	private void initMap() {

		// The map is fetched only once. setUpMap runs only if AMapUtil.checkReady accepts it, so
		// the click listeners are attached only then.
		if (aMap == null) {
			mapView = (MapView) findViewById(R.id.mqc_comment_map);
			aMap = mapView.getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}

		refreshMyData();

		getPlaceData();

	}

	private void setUpMap() {
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
	}

	/**
	 * 定位点数据
	 */
	private void refreshMyData() {

		// Builds the user's position from LocationUtil. The camera targets it at zoom 13 with no
		// rotation or tilt.
		mLoction = new LatLng(LocationUtil.getLatitude(this),
				LocationUtil.getLongitude(this));
		mPostionCamera = new CameraPosition.Builder().target(mLoction)
				.zoom(13).bearing(0).tilt(0).build();

		// A 1000-radius circle around the user, filled with the stroke colour at alpha 50 out of
		// 255, so the map stays visible through it.
		mLoctionCircleOptions = new CircleOptions().center(mLoction).radius(1000)
				.strokeColor(Color.rgb(109, 155, 220))
				.fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(0.2f);
		mLoctionIcon = new MarkerOptions().anchor(0.5f, 0.5f).position(mLoction)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));

		aMap.addCircle(mLoctionCircleOptions);
		aMap.addMarker(mLoctionIcon);

		if (AMapUtil.checkReady(this, aMap)) {
			changeCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera));
		}
	}

	private void changeCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates the camera move over 1000 ms. A null callback means nothing runs when the move
		// ends.
		aMap.animateCamera(update, 1000, callback);
	}

	public void initListen(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.mqc_comment_map);
		// Must come before initMap, because getMap is called on this MapView in initMap.
		mapView.onCreate(savedInstanceState);
		initMap();

		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApp.exitActivity("AuditPlace");
			}
		});
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Clicks on markers that have no entry in markers, such as the user's own icon, leave the
		// panel unchanged.
		final AuditPlaceModel curPlace = markers.get(marker);
		if (null != curPlace) {
			ViewUtils.setGone(false, placeInfoHolderLl);

			TextView placeNameTv = (TextView) placeInfoHolderLl.findViewById(R.id.ap_pop_name_ll);
			placeNameTv.setText(new StringBuilder(String.valueOf(curPlace.name)).toString());

			TextView addressTv = (TextView) placeInfoHolderLl.findViewById(R.id.ap_pop_place_ll);
			addressTv.setText("地址："+curPlace.address);
			
			ImageView phoneBtn = (ImageView) placeInfoHolderLl.findViewById(R.id.ap_phone_btn);
			// Captured when the marker is tapped, so the dial button calls the place shown at that
			// moment.
			final String phoneNum = curPlace.mobile;
			phoneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = IntentFactory.getDialIntent(phoneNum);
					startActivity(it);
				}
			});
		}
		// Returns false whether or not a place was found.
		return false;
	}

	@Override
	public void onMapClick(LatLng point) {
		ViewUtils.setGone(true, placeInfoHolderLl);
	}
	
	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is caught on key down to call BaseApp.exitActivity, and the event is still passed
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("AuditPlace");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Gson-parsed service point. Its coordinates are strings that refreshMapRoadIcon parses as
	 * floats, and name, address and mobile fill the popup panel.
	 */
	class AuditPlaceModel {
		
		@Expose
		public int id;
		@Expose
		public String name;
		@Expose
		public String mobile;
		@Expose
		public String address;
		@Expose
		public String longitude;
		@Expose
		public String latitude;
	}
}

/*
 * Shows a map of user-reported road conditions around the device's position and adds place search,
 * road reporting, voice navigation and a promotional banner. Location results come in as messages
 * on the handler after requests made through BaseApp. Each REQUEST_LOCATION result recentres the
 * map, fetches nearby reports on the first fix after a resume, and starts a reverse geocode.
 * Reports fetched over HTTP are drawn as markers, and the markers map ties each marker to its
 * RoadModel so that tapping a marker can fill the pop-up. When the camera settles after a big
 * enough zoom-out or pan, the visible rectangle is queried and markers outside it are dropped.
 * onCreate must find the views and set up the map and projection before any screen point is
 * converted.
 */
package com.fm1031.app.rout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.road.Crossroad;
import com.fm1031.app.BaseApp;
import com.fm1031.app.emotion.EmoticonsTextView;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.RoadModel;
import com.fm1031.app.model.RoutInfo;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.web.RoutDarenWeb;
import com.fm1031.app.web.RoutSpeakerWeb;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Rout extends Activity implements AMap.OnMarkerClickListener,
		AMap.OnMapClickListener, GeocodeSearch.OnGeocodeSearchListener, AMap.OnCameraChangeListener,
		LocationSource, View.OnClickListener, PoiSearch.OnPoiSearchListener {

	private TextView leftAvatarTagBv;
	private ImageView leftAvatarIv;
	private ImageView RankingIv;
	private EditText searchEt;
	private TextView navRightTv;
	private Button voiceNavBtn;
	private Button resetLoctionBtn;
	private RelativeLayout uploaderInfoContainerRl;
	private TextView uploaderNameTv;
	private TextView uploaderTimeTv;
	private ImageView uploaderFaceIv;
	/**
	 * Static, so it outlives this instance. initUI reassigns it each time the layout is inflated,
	 * and onMarkerClick and onMapClick show or hide it.
	 */
	public static LinearLayout roadMsgHolderLl;
	private LinearLayout infoLl;
	private ImageView deleteSpeaker;
	
 	private TextView rvPopNameTv;

	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory
			.getInstance(1);
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions carLogoOptions = ImageDisplayOptionFactory
			.getInstance(1);
	private MobileUser mobileUser = MobileUser.getInstance();

	public static final String TAG = "Rout";

	private MapView mapView;
	public AMap aMap;
	private GeocodeSearch geocoderSearch;
	private PoiSearch.Query query;// Poi查询条件类
	private Point lbPoint;// 地图可视区域左下角点
	private Point rtPoint;// 地图可视区域右上角点
	private LatLng lbLocation;// 地图可视区域左下角经纬度坐标
	private LatLng rtLocation;// 地图可视区域右上角经纬度坐标

	private Marker locationMarker;
	private Circle locationCircle;
	public Projection projection;

	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Maps each road marker on the map to the report it draws. onMarkerClick looks reports up by
	 * marker, and refreshMapRoadIcon, removeOutPoint and addPoint must keep this map and the
	 * markers on the map in step.
	 */
	private HashMap<Marker, RoadModel> markers = new HashMap<Marker, RoadModel>();

	// 标识是否为要获取当前位置信息
	private boolean isUploadLocation = false;
	/**
	 * Set again by onResume, so that the first REQUEST_LOCATION result after each resume triggers
	 * one refreshCurRoadData call before the flag is cleared.
	 */
	private boolean isFirstLocation = true; // 是否由系统自动定位得到第一次位置
	/**
	 * Set true when the reset-location button is pressed, and cleared by the REQUEST_ADDROAD
	 * branch and after a successful reverse geocode.
	 */
	private boolean isManualLocationRequest = true;// 用户手动开始定位
	// 该activity是否展现给用户
	private boolean isVisible = true;
	/**
	 * The last position drawn by refreshMyLocation. onCameraChangeFinish compares the camera
	 * target against it to decide whether to show the reset-location button.
	 */
	private LatLng mLoction;// 定位到的位置经纬度

	/**
	 * Read by setPlayData, which the INIT_PLAY_DATA message runs.
	 */
	private RoadModel cRoadModel; //当前点击的路况信息
	/**
	 * Written by the background thread started in initMapIconRes, so these stay null until that
	 * thread has finished decoding the drawables.
	 */
	private BitmapDescriptor croResIcon, slowResIcon, goodResIcon;
	private BitmapDescriptor exposeResIcon;
	/**
	 * Filled by the initInfo response and read when the banner is tapped or dismissed.
	 */
	private RoutInfo routInfo = new RoutInfo(); //产品详情href
	private String routInfo_id;

	private LoadingDialog progressDialog;

	//显示正在搜索的结果
	private PoiResult poiResult;
	private PoiOverlay poiOverlay;
	private CameraPosition lastCameraPosition;
	public CameraPosition mPostionCamera;

	/**
	 * Holds the banner request built in initInfo. The field below is reused for both the
	 * nearby-roads request and the visible-area request.
	 */
	public NewGsonRequest<?> getDataResponses;
	private NewGsonRequest<JsonHolder<LinkedList<RoadModel>>> getDataResponse, getVoiceRoadDataResponse;
	/**
	 * Shared, static list of the latest nearby reports. The refresh listener fills it in place and
	 * refreshMapRoadIcon redraws from it, while exitActivity clears it and sets it to null.
	 */
	public static LinkedList<RoadModel> roads = new LinkedList<RoadModel>();

	public static final int INIT_PLAY_DATA = 100;

	public static final int ROUT_INFO = 400;

	public static final String AREATAG = "areaRout";

	/**
	 * Handles the nearby-roads response. It runs only when state is 200 and the screen is visible,
	 * then replaces the whole contents of roads and redraws every marker.
	 */
	private Response.Listener<JsonHolder<LinkedList<RoadModel>>> refreshCurRoadSuccessListener = new Response.Listener<JsonHolder<LinkedList<RoadModel>>>() {

		@Override
		public void onResponse(JsonHolder<LinkedList<RoadModel>> response) {
			// A response with null data or any state other than 200 is ignored, so the markers
			// already on the map stay.
			if (response.data != null && response.state == 200) {
				// 填充路况数据
				if (response.data != null && isVisible) {
					// If exitActivity has set the list to null, the response list itself is
					// adopted. Otherwise the existing list is refilled in place, so anything
					// holding the same static list sees the new data.
					if (roads == null) {
						roads = response.data;
					} else {
						roads.clear();
						roads.addAll(response.data);
					}
					// Runs the redraw on the handler's thread as a later message, and catches
					// failures there so that a bad redraw does not crash the callback.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								refreshMapRoadIcon();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		}
	};
	
	/**
	 * Handles the visible-area response. It keeps only the markers inside the current rectangle
	 * and adds the reports not yet shown, instead of redrawing everything.
	 */
	private Response.Listener<JsonHolder<LinkedList<RoadModel>>> getAreaRoadSuccessListener = new Response.Listener<JsonHolder<LinkedList<RoadModel>>>() {

		@Override
		public void onResponse(JsonHolder<LinkedList<RoadModel>> response) {
			if (response.data != null && response.state == 200) {
				// 填充路况数据
				if (response.data != null && isVisible) {
					// An empty list leaves all current markers in place, so panning to an area
					// with no reports does not clear the map.
					if(response.data.size() > 0){ //数据不为空，则说明拖动的区域没有获取过路况信息
						removeOutPoint();
						addPoint(response.data);
						Log.i(TAG, response.data.get(0).content);
					}
				}
			}
		}
	};

	/**
	 * Created on the thread that builds the activity and receives location outcomes from
	 * BaseApp.requestLocation under the request code passed in, plus this class's own
	 * INIT_PLAY_DATA and ROUT_INFO codes.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_PLAY_DATA:
				setPlayData();
				break;

			// A background fix moves the position marker only while the search box is empty, so
			// that a shown search result is not pulled away.
			case MyLocationService.DEFAULT_LOCATION:
				Log.i("Rout", "定位成功 刷新------------位置");
				if (TextUtils.isEmpty(searchEt.getText())) {
					refreshMyLocation();
				}
				break;
			// A fix the user asked for, or the onResume request: it closes the dialog, drops any
			// search overlay, recentres, and starts a reverse geocode whose result
			// onRegeocodeSearched handles.
			case MyLocationService.REQUEST_LOCATION:
				Log.i("Rout", "定位成功 刷新------------位置");
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				removeSearchContent();
				refreshMyLocation();
				// 首次定位成功 请求路况
				if (isFirstLocation) {
					// Runs only on the first fix after a resume. Later fixes move the marker but
					// do not fetch reports again.
					refreshCurRoadData();
					isFirstLocation = false;
				}
				startGeocode();
				break;
			// Location asked for before reporting a road. The reverse geocode that follows opens
			// AddRoad, because the "+" button set isUploadLocation first.
			case MyLocationService.REQUEST_ADDROAD:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Log.i("Rout", "定位成功 刷新------------位置");
				refreshMyLocation();
				isManualLocationRequest = false;
				startGeocode();
				break;
			// The failure toast appears only if the dialog is still showing, so a failed
			// background fix with no dialog stays silent.
			case MyLocationService.LOCATION_FAILED:
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					ToastFactory.toast(Rout.this, "定位失败", "error");
				}
				break;
			// Sent by the initInfo response once routInfo.title is filled, so the banner title is
			// set through the handler.
			case ROUT_INFO:
				 if(!StringUtil.emptyAll(routInfo.title)){									
						rvPopNameTv.setText(routInfo.title);
					}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. initUI needs the content view, initBase finds the MapView and reads
		// its projection, and initListen passes the saved state to mapView.onCreate. initData then
		// converts screen points with that projection.
		configMap();
		setContentView(R.layout.rout_v);
		initUI();
		initBase();
		initListen(savedInstanceState);
		initData();

		if (!BaseApp.DEBUG) {
			MobclickAgent.setDebugMode(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			Activity parentActivity = getParent();
			UmengUpdateAgent.update(parentActivity);
		}
	}

	/**
	 * Empty hook called before setContentView. Subclasses may override it.
	 */
	public void configMap() {
	}

	/**
	 * 初始化基本信息
	 */
	private void initBase() {

		// Registers this instance with the app manager under its simple class name.
		BaseApp.mApp.getAppManager().putActivity(this.getClass().getSimpleName(), this);

		initMapIconRes();
		// Asks for a DEFAULT_LOCATION fix early; its result arrives on the handler.
		startLoction();
		// Only the first call binds the map, because aMap is null only then.
		initMap();
	}

	/**
	 * Finds the views in the inflated layout and makes this activity the click listener for the
	 * buttons and panels that onClick tells apart.
	 */
	private void initUI() {
		leftAvatarTagBv = (TextView) findViewById(R.id.left_avatar_tag_tv);
		leftAvatarIv = (ImageView) findViewById(R.id.nav_left_avatar_iv);
		leftAvatarIv.setOnClickListener(this);

		searchEt = (EditText) findViewById(R.id.search_et);
		navRightTv = (TextView) findViewById(R.id.nav_right_tv);
		navRightTv.setOnClickListener(this);
		resetLoctionBtn = (Button) findViewById(R.id.rout_reset_location_btn);
		resetLoctionBtn.setOnClickListener(this);

		uploaderInfoContainerRl = (RelativeLayout) findViewById(R.id.rv_media_tag_ll);
		uploaderInfoContainerRl.setOnClickListener(this);

		uploaderNameTv = (TextView) findViewById(R.id.rv_media_name_etv);
		uploaderTimeTv = (TextView) findViewById(R.id.rv_media_time_tv);
		uploaderFaceIv = (ImageView) findViewById(R.id.rv_media_face_iv);

		voiceNavBtn = (Button) findViewById(R.id.voice_nav_btn);
		voiceNavBtn.setOnClickListener(this);
		
		roadMsgHolderLl = (LinearLayout) findViewById(R.id.rv_pop_holder_ll);
		rvPopNameTv = (TextView) findViewById(R.id.rv_pop_name_tv);
		
		infoLl = (LinearLayout)findViewById(R.id.info_ll);
		infoLl.setOnClickListener(this);
		
		deleteSpeaker = (ImageView) findViewById(R.id.delete_rout);
		deleteSpeaker.setOnClickListener(this);
		
		RankingIv = (ImageView) findViewById(R.id.rout_ranking_iv);
		RankingIv.setOnClickListener(this);
	}

	/**
	 * Each resume refreshes the avatar, re-arms the first-fix fetch, and requests a fresh
	 * REQUEST_LOCATION fix.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 显示用户头像
		if (UserUtil.isUserLogin() && !StringUtil.empty(mobileUser.Brand_logo_name)) {
			// The car-brand logo replaces the default head image only for a logged-in user with a
			// non-empty logo name.
			imageLoader.displayImage(ImageHelper.getThumbImageUrl(mobileUser.Brand_logo_name),
					leftAvatarIv, carLogoOptions);
		} else {
			leftAvatarIv.setImageResource(R.drawable.default_head);
		}

		// Turns the HTTP listeners back on; onPause set this to false.
		isVisible = true;
		isFirstLocation = true;

		MobclickAgent.onResume(this);
		mapView.onResume();
		if (TextUtils.isEmpty(searchEt.getText())) {
			refreshMyLocation();
		}
		// The result comes back as REQUEST_LOCATION, which also runs refreshCurRoadData because
		// isFirstLocation was just set.
		BaseApp.mApp.requestLocation(handler, MyLocationService.REQUEST_LOCATION);

		if (RedHint.getInstance().isUpdateShow) {
			leftAvatarTagBv.setVisibility(View.VISIBLE);
		} else {
			leftAvatarTagBv.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog is created here, so requestLocationWithDialog and search must not run before
	 * initData.
	 */
	private void initData() {
		progressDialog = new LoadingDialog(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Sets the screen corner points that later calls to initDoubleLocation convert to
		// coordinates.
		initDoublePoint();
		
		loadMap();
		initInfo();
	}

	/**
	 * Starts downloading the offline map for the city named in resources. This happens only on
	 * Wi-Fi, only if the "defaultMapDeleted" flag is false, and only if that city is neither
	 * downloaded nor downloading.
	 */
	private void loadMap() {
		Log.e(TAG, "---loadMap--");
		// A stored true value means the default offline map must not be fetched again, so the
		// method returns at once.
		boolean b = BaseApp.mApp.kv.getBoolean("defaultMapDeleted", false);
		if (b) {
			return;
		}
		// Returns when there is no connection. The Wi-Fi check below then limits the download to
		// unmetered networks.
		boolean success = NetUtil.isConnected(this);
		if(!success){
			return;
		}
		success = NetUtil.checkIsWifiActive(this);
		if(success){
			OfflineMapManager offlineMapManager = OfflineMapHelper.getInstance().getOfflineMapManager();
			try {
				String cityName = getString(R.string.city_name);
				// Set true if the city name equals a city in either the downloaded list or the
				// downloading list, which avoids starting a second download.
				boolean isLoaded = false;
				List<OfflineMapCity> loadedCitys = offlineMapManager.getDownloadOfflineMapCityList();
				List<OfflineMapCity> loadingCitys = offlineMapManager.getDownloadingCityList();
				for(OfflineMapCity city : loadedCitys){
					if(city.getCity().equals(cityName)){
						isLoaded = true;
						break;
					}
				}
				Log.e(TAG, "---isLoaded-aaa-:" + isLoaded);
				if(!isLoaded){
					for(OfflineMapCity city : loadingCitys){
						if(city.getCity().equals(cityName)){
							isLoaded = true;
							break;
						}
					}
				}
				Log.e(TAG, "---isLoaded-bbb-:" + isLoaded);
				// The AMapException this can raise is caught below and only printed, so startup
				// carries on without the offline map.
				if(!isLoaded){
					offlineMapManager.downloadByCityName(getString(R.string.city_name));// 传入城市名称，下载对应的离线地图数据								
				}
			} catch (AMapException e1) {
				e1.printStackTrace();					
			}
		}
	}

	/**
	 * 初始化可视地图的区域
	 */
	private void initDoublePoint() {
		// Takes the corners from the full screen size, with the bottom-left at (0, height) and the
		// top-right at (width, 0). For a 1080x1920 screen that gives (0,1920) and (1080,0).
		int x = ScreenUtil.getScreenWidth(this);
		int y = ScreenUtil.getScreenHeight(this);

		lbPoint = new Point(0, y);
		rtPoint = new Point(x, 0);
	}

	/**
	 * Full redraw. It removes every road marker, then adds one marker per entry in roads. With an
	 * empty list it returns before removing anything, so the old markers stay.
	 */
	private void refreshMapRoadIcon() throws Exception {
		if (roads.size() <= 0) {
			return;
		}
		// Does nothing when AMapUtil.checkReady reports that the map is not usable.
		if (!AMapUtil.checkReady(this, aMap)) {
			return;
		}
		// The markers are taken off the map before the map of markers is cleared, otherwise they
		// would stay drawn with no report behind them.
		for (Marker marker : markers.keySet()) {
			marker.remove();
		}
		markers.clear();
		for (RoadModel road : roads) {
			try {
				// Coordinates come as strings and are parsed through Float, so a value like
				// "36.651234" keeps only float precision. A report that cannot be parsed is
				// skipped alone and does not stop the loop.
				LatLng point = new LatLng(Float.valueOf(road.latitude),
						Float.valueOf(road.longitude));
				MarkerOptions options = new MarkerOptions();
				options.position(point);
				options.icon(getRoadStateResIconId(road.type));
				Marker curMarker = aMap.addMarker(options);
				markers.put(curMarker, road);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the four road-state icons off the main thread. Markers created before the thread
	 * finishes get a null icon from getRoadStateResIconId.
	 */
	private void initMapIconRes() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				croResIcon = BitmapDescriptorFactory.fromResource(R.drawable.road_crowd);
				slowResIcon = BitmapDescriptorFactory.fromResource(R.drawable.rout_slow);
				goodResIcon = BitmapDescriptorFactory.fromResource(R.drawable.rout_ok);
				exposeResIcon = BitmapDescriptorFactory.fromResource(R.drawable.road_expose);
			}
		}).start();
	}

	/**
	 * Maps the report type to its icon: 1 crowded, 2 slow, 3 clear, 4 exposure. Any other value
	 * falls back to the crowded icon.
	 */
	private BitmapDescriptor getRoadStateResIconId(int roadState) {
		BitmapDescriptor iconResourceId;
		switch (roadState) {
		case 1:
			iconResourceId = croResIcon;
			break;
		case 2:
			iconResourceId = slowResIcon;
			break;
		case 3:
			iconResourceId = goodResIcon;
			break;
		case 4:
			iconResourceId = exposeResIcon;
			break;

		default:
			iconResourceId = croResIcon;
			break;
		}
		return iconResourceId;
	}

	/**
	 * Requests the reports near the position that LocationUtil last saved. The response goes to
	 * refreshCurRoadSuccessListener, and nothing is sent while offline.
	 */
	private void refreshCurRoadData() {
		boolean connect = NetUtil.isConnected(this, null);
		if (connect) {
			HashMap<String, String> params = AHttpParams.getInstance();
			// Numbers are turned into strings by concatenation, so the request parameters are the
			// default decimal renderings of the stored coordinates.
			params.put("longitude", LocationUtil.getLongitude(this) + "");
			params.put("latitude", LocationUtil.getLatitude(this) + "");
			Log.e(TAG, "获取路况参数: " + params.toString());
			// The leading 1 is passed to NewGsonRequest as its method argument, and the TypeToken
			// tells it to parse the body as a JsonHolder wrapping a list of RoadModel. No error
			// listener is given.
			getDataResponse = new NewGsonRequest<JsonHolder<LinkedList<RoadModel>>>(1,
			        "http://api.roadinfo.example:81/v32/RoadCondition/lists",
			        new TypeToken<JsonHolder<LinkedList<RoadModel>>>() {
			        }, refreshCurRoadSuccessListener, null, params);

			// Tagged with TAG and never cached, so every call goes to the network.
			getDataResponse.setTag(TAG);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}
	
	/**
	 * Turns the two screen corners into map coordinates with the stored projection. It needs
	 * lbPoint, rtPoint and projection to be set first.
	 */
	private void initDoubleLocation() {
		lbLocation = projection.fromScreenLocation(lbPoint);
		rtLocation = projection.fromScreenLocation(rtPoint);
	}

	/**
	 * Requests the reports inside the visible rectangle, sending the bottom-left corner as
	 * longitude1/latitude1 and the top-right corner as longitude2/latitude2. The response goes to
	 * getAreaRoadSuccessListener.
	 */
	private void getAreaRoadData() {
		Log.i(TAG, "-----getAreaRoadData------");
		// Recomputes the corners if they were never set, because initDoubleLocation cannot convert
		// null points.
		if (lbPoint == null || rtPoint == null) {
			initDoublePoint();
		}
		initDoubleLocation();
		boolean connect = NetUtil.isConnected(this, null);
		if (connect) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("longitude1", lbLocation.longitude + "");
			params.put("latitude1", lbLocation.latitude + "");
			params.put("longitude2", rtLocation.longitude + "");
			params.put("latitude2", rtLocation.latitude + "");
			Log.e(TAG, "获取路况参数: " + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<LinkedList<RoadModel>>>(1,
			        "http://api.roadinfo.example:81/v32/RoadCondition/listsSquare",
			        new TypeToken<JsonHolder<LinkedList<RoadModel>>>() {
			        }, getAreaRoadSuccessListener, null, params);

			// The tag lets the next call cancel this request.
			getDataResponse.setTag(AREATAG);
			getDataResponse.setShouldCache(false);
			// Cancels any area request still pending before adding the new one, so only the latest
			// viewport's answer is applied. Adding first would cancel the new request as well.
			AHttp.getRequestQueue().cancelAll(AREATAG);
			AHttp.getRequestQueue().add(getDataResponse);
		}		
	}
	
	/**
	 * Removes the markers whose report lies outside the rectangle from the last initDoubleLocation
	 * call. It collects them first and removes them afterwards, because removing while iterating
	 * the key set would break the iterator.
	 */
	private void removeOutPoint() {
		Log.i(TAG, "------removeOutPoint------");
		Set<Marker> keys = markers.keySet();
		List<Marker> delMarkers = new ArrayList<Marker>();
		
		for(Iterator<Marker> iterMark = keys.iterator(); iterMark.hasNext();){
			Marker marker = iterMark.next();
			RoadModel rm = markers.get(marker);
			try{
				// The bounds are strict, so a report exactly on an edge counts as outside. For a
				// rectangle of latitude 36.60 to 36.70, a report at 36.70 is removed.
				if(Double.parseDouble(rm.latitude) <= lbLocation.latitude || Double.parseDouble(rm.latitude) >= rtLocation.latitude || 
						Double.parseDouble(rm.longitude) <= lbLocation.longitude || Double.parseDouble(rm.longitude) >= rtLocation.longitude){
					//不在拖动的多边形内
					delMarkers.add(marker);
				}
			}catch(Exception e){
				// A report with a null or unparsable coordinate is removed as well.
				Log.e(TAG, "-----------catch-----------");
				delMarkers.add(marker);
			}			
		}
		
		for(Marker delM : delMarkers){
			markers.remove(delM);
			delM.remove();
		}
		delMarkers.clear();		
	}
	
	/**
	 * Adds a marker for each report in data that no marker currently maps to. containsValue scans
	 * the whole map using RoadModel.equals, once for each incoming report.
	 */
	private void addPoint(LinkedList<RoadModel> data) {
		Log.i(TAG, "------addPoint------");
		for(Iterator<RoadModel> iterdata = data.iterator(); iterdata.hasNext();){
			RoadModel road = iterdata.next();
			if(!markers.containsValue(road)) {
				try {
					// A parse failure skips only that report, the same as in refreshMapRoadIcon.
					LatLng point = new LatLng(Float.valueOf(road.latitude),
							Float.valueOf(road.longitude));
					MarkerOptions options = new MarkerOptions();
					options.position(point);
					options.icon(getRoadStateResIconId(road.type));
					Marker curMarker = aMap.addMarker(options);
					markers.put(curMarker, road);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
		Log.e(TAG, " road ------------------------- pause");
		// Once false, both road listeners drop their responses until onResume runs again.
		isVisible = false;
		BaseApp.mApp.parseLocation();
		mapView.onPause();
	}

	// 手动刷新定位位置
	private void refreshMyLocation() {

		// Needs projection, so it cannot run before setUpMap. After updating the corners, it reads
		// the saved position, draws it, and animates the camera to it.
		initDoubleLocation();

		mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));

		Log.i(TAG, "位置出了屏幕");
		Location amapLocation = BaseApp.mApp.getLastLocation();// 定位到的位置信息
		// On the first call it creates the position marker and a 50 m accuracy circle. Later calls
		// move both and set the radius to the fix accuracy in metres, or back to 50 when no
		// accuracy is known.
		if (locationMarker == null) {
			MarkerOptions options = new MarkerOptions();
			options.position(mLoction);

			options.anchor(0.5f, 0.5f);
			options.setFlat(true);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));
			locationMarker = aMap.addMarker(options);

			CircleOptions cOptions = new CircleOptions();
			cOptions.center(mLoction);
			cOptions.fillColor(0x550090FF);
			// The first circle always uses 50 m, even when the fix has a known accuracy.
			cOptions.radius(50);
			cOptions.strokeColor(0xFF0090FF);
			cOptions.strokeWidth(2f);
			locationCircle = aMap.addCircle(cOptions);
		} else {
			locationMarker.setPosition(mLoction);
			locationCircle.setCenter(mLoction);
			if (amapLocation != null && amapLocation.hasAccuracy()) {
				locationCircle.setRadius(amapLocation.getAccuracy());
			} else {
				locationCircle.setRadius(50);
			}
		}
		// The target is the saved position at the zoom level from the default_map_zoom resource,
		// facing north and with no tilt. When the animation ends, onCameraChangeFinish runs as for
		// any other camera move.
		mPostionCamera = new CameraPosition.Builder()
		.target(mLoction).zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)).bearing(0).tilt(0)
				.build();
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera),
                new AMap.CancelableCallback() {

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });

	}

	/**
	 * Binds the map from the layout once. Listeners and projection are set only when
	 * AMapUtil.checkReady accepts the map.
	 */
	private void initMap() {
		if (aMap == null) {
			mapView = (MapView) findViewById(R.id.mqc_comment_map);
			aMap = mapView.getMap();
			// If the map is not ready, projection stays null, and the later calls that convert
			// screen points depend on it.
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}

		}
	}

	private void setUpMap() {
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setLocationSource(this);
		// Starts at zoom 15, which is above the level 13 needed for area loads.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		// Stored once here. initDoubleLocation and isMoveDistanceFit use this same object for
		// every conversion.
		projection = aMap.getProjection();
	}

	@Override
	public void onClick(View v) {		
		// getParent must be a MainActivity, otherwise the cast throws.
		if (v == leftAvatarIv) {
			((MainActivity) this.getParent()).openDragLayout();
		} else if (v == uploaderInfoContainerRl) {
			uploaderInfoContainerRl.setVisibility(View.GONE);
		} else if (v == resetLoctionBtn) {
			Log.d(TAG, "------------手动重新定位开始-----------------");
			// Marks the fix as user-requested and shows the dialog. The REQUEST_LOCATION result
			// closes the dialog and recentres the map.
			isManualLocationRequest = true;
			requestLocationWithDialog();
			BaseApp.mApp.requestLocation(handler, MyLocationService.REQUEST_LOCATION);
		} else if (v == voiceNavBtn) {			
			// Needs a logged-in user and an enabled GPS provider. Without GPS it shows a toast and
			// opens the location settings screen instead.
			if(UserUtil.isUserLogin(this)) {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					// Once the stored "nodialog" flag is true, the RoutGuide screen is skipped and
					// navigation starts directly.
					boolean b = BaseApp.mApp.kv.getBoolean("nodialog", false);
					if(b) {
						toRoutNavigation();
					} else {
						Intent intent = new Intent(this, RoutGuide.class);
						startActivity(intent);
					}
				} else {
					ToastFactory.toast(getApplicationContext(), "请开启GPS导航", "info");	
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivityForResult(intent,0);
				}
				
			}
		} else if (v == navRightTv) {
			// With an empty search box the button means "report a road": it sets isUploadLocation
			// and asks for a REQUEST_ADDROAD fix. With text in the box it runs a place search.
			if (TextUtils.isEmpty(searchEt.getText())) {
				isUploadLocation = true;
				requestLocationWithDialog();
				BaseApp.mApp.requestLocation(handler, MyLocationService.REQUEST_ADDROAD);
			} else {
				search(searchEt.getText().toString());
			}
		} else if(v == infoLl){
			//点击语音播报将数据id写入本地，下次显示后再隐藏
			BaseApp.mApp.kv.put("routInfo_id", routInfo.id);
			// Saves the banner id so that initInfo hides a banner with the same id next time, then
			// hides it now and opens the web page.
			BaseApp.mApp.kv.commit();	
			infoLl.setVisibility(View.GONE);
			
			Intent intent = new Intent(this, RoutSpeakerWeb.class);
			intent.putExtra("cur_url", routInfo.url + "");
			ShareModel shareInfo = new ShareModel();
			shareInfo.dialogTitle = getString(R.string.dialogTitle);
			// Builds the share data: the banner URL plus the id and the user id, with "0" for a
			// guest. shareStr is that content followed by the URL.
			if(routInfo != null){
				shareInfo.content = routInfo.title;
				HashMap<String, String> shareParams = AHttpParams.getInstance();
				shareParams.put("id", routInfo.id + "");
				UserUtil.initUser();
				if (UserUtil.isUserLogin()) {
					shareParams.put("uid", mobileUser.id + "");
				} else {
					shareParams.put("uid", "0");
				}
				shareInfo.url = UrlProduce.getUrl(routInfo.url, shareParams);
				shareInfo.shareStr = shareInfo.content + shareInfo.url;
				shareInfo.title = routInfo.title;
				shareInfo.imgUrl = "http://media.roadinfo.example/get.php?id=" + routInfo.pic;	
				shareInfo.type = ShareHelper.ShareType.SHARE_URL;
				intent.putExtra("shareModel", shareInfo);
			}
			startActivity(intent);
		}else if(v == deleteSpeaker){
			// Closing the banner stores its id the same way as opening it, so it stays hidden
			// until a banner with a different id arrives.
			BaseApp.mApp.kv.put("routInfo_id", routInfo.id);
			BaseApp.mApp.kv.commit();
			infoLl.setVisibility(View.GONE);
		}else if(v == RankingIv){
			Intent intent = new Intent();
			intent.setClass(this, RoutDarenWeb.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Protected so that subclasses can start a different navigation screen.
	 */
	protected void toRoutNavigation(){
		Intent intent = new Intent(this, RoutNavigation.class);
		startActivity(intent);
	}

	/**
	 * Clears the map, the marker map and the shared roads list and sets both to null. Any road
	 * callback or redraw that runs after this sees null collections.
	 */
	private void exitActivity() {
		BaseApp.exitActivity(TAG);
		if (aMap != null) {
			aMap.clear();
		}
		if (markers != null) {
			markers.clear();
			markers = null;
		}
		if (roads != null) {
			roads.clear();
			roads = null;
		}
		BaseApp.mApp.parseLocation();
	}

	/**
	 * Needs progressDialog, which initData creates. The dialog stays open until a handler branch
	 * or a search callback dismisses it.
	 */
	public void requestLocationWithDialog() {
		progressDialog.setLoadText("正在定位");
		progressDialog.show();
	}

	/**
	 * Passes the saved state to the MapView and prepares the reverse geocoder. Results arrive in
	 * onRegeocodeSearched.
	 */
	public void initListen(Bundle savedInstanceState) {
		Log.e(TAG, "--------initListen--------");
		mapView.onCreate(savedInstanceState);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// Keeps the right-hand button's label in step with the search box: "+" when it is empty
		// and search when it has text. onClick uses the same empty test to choose the action.
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtil.empty(s.toString())) {
					navRightTv.setText(R.string.ic_plus);
				} else {
					navRightTv.setText(R.string.ic_search);
				}
			}
		});
	}

	/**
	 * Fills the uploader panel from cRoadModel, which must be set before INIT_PLAY_DATA is
	 * handled.
	 */
	private void setPlayData() {
		uploaderNameTv.setText(cRoadModel.userName + "");
		uploaderTimeTv.setText(cRoadModel.time + "");

		// The sex value "1" shows the male icon, and any other value, null included, shows the
		// female icon.
		if ("1".equals(cRoadModel.sex)) {
			uploaderNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male,
					0);
		} else {
			uploaderNameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal,
					0);
		}

		if (!StringUtil.empty(cRoadModel.avatar)) {
			imageLoader.displayImage(ImageHelper.getThumbImageUrl(cRoadModel.avatar),
					uploaderFaceIv, carLogoOptions, animateFirstListener);
		} else {
			uploaderFaceIv.setImageResource(R.drawable.default_car);
		}
		// The click sets no listener when add_user is empty. Integer.valueOf throws for a value
		// that is not a decimal integer.
		uploaderFaceIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtil.emptyAll(cRoadModel.add_user)) {
					Intent it = new Intent(Rout.this, CarFriendDetail.class);
					it.putExtra("car_friend_id", Integer.valueOf(cRoadModel.add_user));
					Rout.this.startActivity(it);
				}
			}
		});
	}
	
	/**
	 * Opens the location settings screen, falls back to the general settings screen if that one is
	 * missing, and ignores any failure of the fallback.
	 */
	private void setGps() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e1) {
			intent.setAction(Settings.ACTION_SETTINGS);
			try {
				startActivity(intent);
			} catch (Exception e2) {

			}
		}
	}
	
	/**
	 * True when the GPS provider is enabled.
	 */
	private boolean checkGPS() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Fills and shows the report pop-up for a road marker. Taps on other markers, such as the
	 * position marker, find no report and change nothing.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		RoadModel curRoad = markers.get(marker);
		if (curRoad != null) {
			uploaderInfoContainerRl.setVisibility(View.GONE);
			ViewUtils.setGone(false, roadMsgHolderLl);
			EmoticonsTextView msgContent = (EmoticonsTextView) roadMsgHolderLl
					.findViewById(R.id.rv_pop_content_ll);
			msgContent.setText(curRoad.content + "");

			TextView nameTv = (TextView) roadMsgHolderLl.findViewById(R.id.rv_pop_name_ll);
			nameTv.setText("上报者：" + curRoad.userName);
			TextView timeTv = (TextView) roadMsgHolderLl.findViewById(R.id.rv_pop_time_ll);
			timeTv.setText(curRoad.time + "");

			LinearLayout sayBtn = (LinearLayout) roadMsgHolderLl.findViewById(R.id.rv_say_cv_ll);
			ImageView sayIconIv = (ImageView) roadMsgHolderLl.findViewById(R.id.rv_say_icon_iv);
			// A chat-capable report gets the greeting icon and opens the reporter's profile.
			// Otherwise it gets the car icon and its click listener is removed.
			if (isCurRoadCanChat(curRoad)) {
				sayIconIv.setBackgroundResource(R.drawable.road_pop_hi);
				final RoadModel thisRoad = curRoad;
				sayBtn.setClickable(true);
				sayBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(Rout.this, CarFriendDetail.class);
						it.putExtra("car_friend_id", thisRoad.userId);
						Rout.this.startActivity(it);
					}
				});
			} else {
				sayIconIv.setBackgroundResource(R.drawable.road_pop_car); 
				sayBtn.setClickable(true);
				sayBtn.setOnClickListener(null);
			}
		}
		// Returning false leaves the map's default marker-tap behaviour in place.
		return false;
	}

	/**
	 * Chat needs a logged-in viewer, a non-zero reporter id, and a reporter name other than the
	 * anonymous-user label.
	 */
	private boolean isCurRoadCanChat(RoadModel mRoad) {
		return UserUtil.isUserLogin() && mRoad.userId != 0 && !"匿名用户".equals(mRoad.userName);
	}

	/**
	 * Any tap on the map itself hides the report pop-up.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		ViewUtils.setGone(true, roadMsgHolderLl);
	}

	/**
	 * Starts an async reverse geocode of the saved position within 200 m, in AMap coordinates. The
	 * result goes to onRegeocodeSearched.
	 */
	public void startGeocode() {
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),
				LocationUtil.getLongitude(this));
		Log.i(TAG, "-----startGeocode-----(" + latLonPoint.getLatitude() + ","
				+ latLonPoint.getLongitude() + ")");
		// 范围
		final float distance = 200;
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, distance, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	/**
	 * Asks BaseApp for a fix. The result arrives on the handler as DEFAULT_LOCATION.
	 */
	private void startLoction() {
		BaseApp.mApp.requestLocation(handler, MyLocationService.DEFAULT_LOCATION);
	}

	/**
	 * Calls parseLocation before the MapView is destroyed.
	 */
	@Override
	protected void onDestroy() {
		BaseApp.mApp.parseLocation();		
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Runs an async place search for the first page of 10 results in a fixed city. The result
	 * arrives in onPoiSearched.
	 */
	private void search(String keyWord) {
		// Clears any earlier search first, which also empties the search box.
		if(query != null){
			removeSearchContent();
		}
		int currentPage = 0;
		// The query is kept in the field so that onPoiSearched can ignore results from an older
		// query.
		query = new PoiSearch.Query(keyWord, "", "济南市");
		query.setPageSize(10);
		query.setPageNum(currentPage);
		PoiSearch poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
		progressDialog.setLoadText("正在搜索");
		progressDialog.show();
	}
	
	/**
	 * Empties the search box, drops the query and result, and removes the overlay, so the button
	 * falls back to "+".
	 */
	protected void  removeSearchContent(){
		searchEt.setText("");
		query = null;
		poiResult = null;
		if(poiOverlay != null){
			poiOverlay.removeFromMap();
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * An rCode of 0 is treated as success. Results are drawn only if their query equals the
	 * current one, and the camera then zooms to fit them.
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		Log.i(TAG, "------onPoiSearched------");
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// If the query was replaced or removed since this search was sent, the result is
				// dropped.
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					int pageCount = poiResult.getPageCount();
					List pois = poiResult.getPois();
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();

					progressDialog.dismiss();
					if (pois != null && pois.size() > 0) {
						// A new overlay is built for each result and fitted to the screen.
						poiOverlay = new PoiOverlay(aMap, pois);
						poiOverlay.removeFromMap();
						poiOverlay.addToMap();
						poiOverlay.zoomToSpan();

					} else if (suggestionCities != null && suggestionCities.size() > 0) {
					}
				}
			} else {
				progressDialog.dismiss();
			}
		} else {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	/**
	 * Builds a hint like "A和B路口" from the first crossroad of the address. If the user had tapped
	 * "+", it then opens AddRoad with that hint.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				StringBuilder sb = new StringBuilder();
				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					// Only the first crossroad is used, because the loop breaks after one.
					if (regeocodeAddress.getCrossroads().size() > 0) {
						for (Iterator iterator = result.getRegeocodeAddress().getCrossroads()
								.iterator(); iterator.hasNext();) {
							Crossroad c = (Crossroad) iterator.next();
							sb.append(c.getFirstRoadName()).append("和")
									.append(c.getSecondRoadName());
							break;
						}

					}
					// The crossing suffix is added only if at least one road name was written. A
					// failure while building the hint leaves sb as far as it got.
					if (sb.length() > 1) {
						sb.append("路口");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Clears the flag after launching AddRoad, so a later fix does not open the form
				// again.
				if (isUploadLocation) {
					Intent intent = new Intent(this, AddRoad.class);
					if (!StringUtil.emptyAll(sb.toString())) {
						intent.putExtra("ready_content", sb.toString());
					}
					startActivity(intent);
					isUploadLocation = false;
				}
				if (isManualLocationRequest) {
					isManualLocationRequest = false;
				}
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		Log.e(TAG, "-------change-------");
	}

	/**
	 * After each pan or zoom it may load the reports for the visible area, and it shows the reset
	 * button once the view has moved away from the saved position.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		Log.e(TAG, "-------change-------ok----------");

		// The first settle only records the position. A later settle loads only at zoom 13 or
		// more, and only after zooming out more than half a level or moving far enough. The
		// baseline is updated only when a load happens.
		if (lastCameraPosition != null && isCurZoomLevelLoadData(cameraPosition)
				&& (isCurZoomLevelFit(cameraPosition) || isMoveDistanceFit(cameraPosition))) {
			// 获取路况数据
			getAreaRoadData();
			Log.e(TAG, "----------load more----------");
			lastCameraPosition = cameraPosition;
		} else {
			Log.e(TAG, "----------不需要加载------");
		}
		if (lastCameraPosition == null && cameraPosition != null) {
			lastCameraPosition = cameraPosition;
		}

		// More than 0.000005 degrees of difference in either axis counts as having moved away.
		// mLoction must already be set by refreshMyLocation.
		if (Math.abs(cameraPosition.target.latitude - mLoction.latitude) > 0.000005
				|| Math.abs(cameraPosition.target.longitude - mLoction.longitude) > 0.000005) {
			resetLoctionBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Zoom below 13 shows a toast and blocks the area request. Because the condition
	 * short-circuits, this runs only after a first camera position has been recorded.
	 */
	private boolean isCurZoomLevelLoadData(CameraPosition cameraPosition) {
		Log.e(TAG, "-------前提缩放级别是否合适------缩放级别:" + cameraPosition.zoom);
		if(cameraPosition != null && cameraPosition.zoom < 13) {
			//缩放级别低于13直接提示，忽略请求
			Toast.makeText(this, "地图范围过大，请放大后查看", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	private boolean isCurZoomLevelFit(CameraPosition cameraPosition) {
		Log.e(TAG, "-------缩放级别是否合适------缩放级别:" + cameraPosition.zoom);
		// True only for a zoom-out of more than half a level. From a last zoom of 15, a zoom of
		// 14.4 gives 14.9 < 15 and loads, while 14.6 gives 15.1 and does not.
		if (cameraPosition.zoom + 0.5 < lastCameraPosition.zoom) {
			return true;
		} else {
			return false;
		}
	}

	// 拖动地图的移动距离
	private boolean isMoveDistanceFit(CameraPosition cameraPosition) {
		// Both camera targets are projected to screen pixels with the same stored projection.
		Point curPoint = projection.toScreenLocation(cameraPosition.target);
		Point lastPoint = projection.toScreenLocation(lastCameraPosition.target);

		Log.e(TAG, "----curPoint--x:" + curPoint.x + " || y:" + curPoint.y);
		Log.e(TAG, "----lastPoint--x:" + lastPoint.x + " || y:" + lastPoint.y);
		Log.e(TAG, "---相对变化-----X:" + (curPoint.x - lastPoint.x) + " || Y:  "
				+ (curPoint.y - lastPoint.y));

		// The threshold is 40% of the current point's own coordinate. If the current x is 540, a
		// horizontal shift of more than 216 pixels counts; a last x of 300 gives 240 and
		// qualifies.
		if (Math.abs(curPoint.x - lastPoint.x) > curPoint.x * 0.4
				|| Math.abs(curPoint.y - lastPoint.y) > curPoint.y * 0.4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Called when the map turns on its location layer. It keeps the map's listener and asks
	 * BaseApp for a DEFAULT_LOCATION fix.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		startLoction();
	}

	/**
	 * Called when the location layer is turned off; it calls parseLocation, as onPause does.
	 */
	@Override
	public void deactivate() {
		BaseApp.mApp.parseLocation();
	}

	/**
	 * Consumes the back key and passes it to ExitDoubleClick with 2500, so one press never
	 * finishes this activity directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Fetches the promotional banner. On a 200 state with a non-empty title, it copies id, title
	 * and url into routInfo and posts ROUT_INFO to show the title.
	 */
	private void initInfo(){
		HashMap<String, String> params = AHttpParams.getInstance();
		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		getDataResponses = new NewGsonRequest<JsonHolder<RoutInfo>>(1,
				"http://api.roadinfo.example:81/v32/Index/Generalize",
				new TypeToken<JsonHolder<RoutInfo>>() {
				},
				new Response.Listener<JsonHolder<RoutInfo>>() {
					@Override
					public void onResponse(JsonHolder<RoutInfo> response) {
						Log.i("Rout", "----onResponse---:" + response);
						if (response != null && response.state == 200
								&& response.data != null) {
							// A response with an empty title changes nothing, so the banner keeps
							// its layout visibility.
							if(!StringUtil.emptyAll(response.data.title)){
								routInfo.id = response.data.id;
								routInfo.title = response.data.title;
								routInfo.url = response.data.url;
								handler.sendEmptyMessage(ROUT_INFO);

								// Compares against the id saved when the banner was last opened or
								// closed, using "0" when none is saved. An equal id hides the
								// banner and a different id shows it.
								String routInfo_id_old = BaseApp.mApp.kv.getString("routInfo_id", "0");
								String routInfo_id_new = routInfo.id;
								if (routInfo_id_old.equals(routInfo_id_new)) {
									infoLl.setVisibility(View.GONE);
								} else {
									infoLl.setVisibility(View.VISIBLE);
								}
							}		
						} else {
							return;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		// Tagged 1001 and never cached, so each start asks the server again.
		getDataResponses.setTag(1001);
		getDataResponses.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponses);
	}
}

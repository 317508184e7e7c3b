/*
 * Shows members near a map point: startup records the device position, draws the user's own circle
 * and icon, then requests nearby users and adds one marker per user, coloured by sex. Each marker
 * is stored with its user in markers, so a later marker tap can fill the pop-up card and open the
 * detail page. A long press moves the camera, vibrates and fetches users around the pressed point,
 * replacing the markers. The right navigation button confirms and then asks the server to stop
 * publishing the location, and leaves on success. isVisible, set in onResume and onPause, stops
 * marker redraws while the activity is paused.
 */
package com.fm1031.app.faq;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fm1031.app.BaseApp;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.util.map.MapCircleUser;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.annotation.view.EventListener;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Acts as its own listener for marker taps, map taps, long presses and view clicks; the map
 * listeners are registered in setUpMap and the view clicks in initUi.
 */
public class MapFriendCircle extends FragmentActivity implements
		AMap.OnMarkerClickListener, AMap.OnMapLongClickListener,View.OnClickListener,AMap.OnMapClickListener {
	private static final String TAG = "MapFriendCircle";
	/**
	 * Message codes for handler; onMarkerClick sends CHANGE_CURRENT_INDEX.
	 */
	private static final int AUTO_LOCATION_REFRESH = 9,CHANGE_CURRENT_INDEX = 0x10;
	public AMap aMap;
	private View topV, bodyV;
	private TextView titleTv, leftBtn, rightBtn,popUname,popTime,popCarSeries;
	private ImageButton locationBtn ;
	private ImageView guidePage,popAvast;
	/**
	 * Read once in initBase and used only for the first request in initData; the location button
	 * and setUpMap read LocationUtil again.
	 */
	private float lat, lon;
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Loaded from the "road_friend_guide_on" key with a default of true, so the guide shows until
	 * the user taps it away once.
	 */
	private boolean isShowGuide = false;
	/**
	 * Holds only user markers; the own-location icon and the long-press marker are never put here,
	 * so markers.get returns null for them and onMarkerClick ignores them. Created in getMapView
	 * and set to null in exitActivity.
	 */
	private HashMap<Marker, Object> markers; // 缓存Marker
	private BitmapDescriptor maleResIcon, femalResIcon;
	/**
	 * Written by onMapLongClick and read by addLongClickNearUserOverItem when the response
	 * arrives, to redraw the pressed-point marker after aMap.clear().
	 */
	private LatLng curLongClickPoint;//长按点
	private RelativeLayout questionPopContainer;//悬浮框容器
	/**
	 * initNearUserData appends to this list, so its callers clear it first; the long-press
	 * response clears it itself.
	 */
	private List<MapCircleUser> nearUsers = new ArrayList<MapCircleUser>();
	/**
	 * True between onResume and onPause; both draw methods check it, so a response that arrives
	 * while paused changes no markers.
	 */
	private boolean isVisible = true;
	private LoadingDialog mapLoadingDialog,mPubProDialog;
	
	private Vibrator vibrator;
	
	private Circle mLocationCircle;
	private Marker mLocationIconMark,curUseMarker;
	private LatLng mLocation;
	public CameraPosition mPostionCamera;
	/**
	 * These options are kept after refreshMyPostion builds them, so the long-press redraw can add
	 * the circle and icon back after aMap.clear() without rebuilding them.
	 */
	private CircleOptions mLocationCircleOptions;
	private MarkerOptions mLocationIcon;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(1);
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Fades an avatar in only the first time its URI completes loading. The list is static, so the
	 * URIs already shown are shared by every instance and outlive this activity; the synchronized
	 * wrapper synchronizes each single list call.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// A 500 ms fade; later loads of the same URI appear at once.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * Order matters: initData calls initNearUserData, whose response draws with the icons from
	 * initBase and the markers map from getMapView. initData also uses lat and lon from initBase
	 * and titleTv from initUi, so those calls must come first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_circle_v);
		initUi();
		initView();
		initBase();
		getMapView();
		initData();
		initListen();
	}
	private void initUi(){
		bodyV = this.findViewById(R.id.body_v);
		topV = this.findViewById(R.id.top_v);
		titleTv = (TextView) this.findViewById(R.id.nav_title_tv);
		leftBtn = (TextView) this.findViewById(R.id.nav_left_btn);
		rightBtn = (TextView) this.findViewById(R.id.nav_right_btn);
		locationBtn = (ImageButton) this.findViewById(R.id.mqc_location_btn);
		questionPopContainer = (RelativeLayout) this.findViewById(R.id.mqc_pub_container_rl);
		popAvast = (ImageView) this.findViewById(R.id.mqc_pop_avatar);
		popUname = (TextView) this.findViewById(R.id.mqc_pop_name);
		popCarSeries = (TextView) this.findViewById(R.id.mqc_pop_cars_series);
		popTime = (TextView) this.findViewById(R.id.mqc_pop_cars_time);
		guidePage = (ImageView) this.findViewById(R.id.rout_gv_v);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		locationBtn.setOnClickListener(this);
		guidePage.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v == leftBtn){
			exitActivity();
		}else if(v == rightBtn){
			disclaimerLocationDialog();  //清除位置信息
		}else if(v == locationBtn){
			// The list is cleared because the success handler appends. mLocation is reset so that
			// refreshMyPostion, called from addNearUserOverItem, redraws the circle at the current
			// position.
			if (AMapUtil.checkReady(this, aMap)) {
				nearUsers.clear();
				mLocation = new LatLng(LocationUtil.getLatitude(this),LocationUtil.getLongitude(this));
				initNearUserData(LocationUtil.getLatitude(this) +"",LocationUtil.getLongitude(this)+"");
			}
		}else if(v == guidePage){
			// Saving false means initBase reads false on the next launch, so the guide is not
			// shown again.
			this.guidePage.setVisibility(View.GONE);
			BaseApp.mApp.kv.put("road_friend_guide_on", false);
			BaseApp.mApp.kv.commit();
		}
	}
	/**
	 * Removes every overlay and drops the caches, then leaves through BaseApp.exitActivity using
	 * the same key initBase registered. After this markers is null, which onMarkerClick checks.
	 */
	private void exitActivity(){ //退出页面
		aMap.clear();
		if(markers != null){
			markers.clear();
			markers = null;
		}
		if(nearUsers != null)
			nearUsers.clear();
		BaseApp.exitActivity("MapFriendCircle");
	}
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		isVisible = true;
		super.onResume();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisible = false;
		super.onPause();
	}
	private void initBase() {
		// This key is the one passed to BaseApp.exitActivity both here and in the clear-location
		// dialog.
		BaseApp.mApp.getAppManager().putActivity("MapFriendCircle", this);
		isShowGuide = BaseApp.mApp.kv.getBoolean("road_friend_guide_on", true);
		lat = LocationUtil.getLatitude(this);
		lon = LocationUtil.getLongitude(this);
		maleResIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_male);
		femalResIcon = BitmapDescriptorFactory.fromResource(R .drawable.map_femal);
	}
	// 去地图视图
	private void getMapView() {
		// Created before the readiness check, so the map of markers exists even when the map is
		// not ready.
		markers = new HashMap<Marker, Object>();
		// setUpMap runs only if checkReady passes. Otherwise no map listener is registered and the
		// own-location circle is not drawn.
		if (aMap == null) {
			Log.e(TAG, "----------111--------");
			aMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mqc_comment_map)).getMap();
			if (AMapUtil.checkReady(MapFriendCircle.this, aMap)) {
				setUpMap();
			}
		}
	}
	/**
	 * Turns off the zoom buttons and two-finger rotation, registers this activity for long press,
	 * tap and marker tap, then seeds mLocation from LocationUtil and draws it.
	 */
	private void setUpMap() {
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false); //关闭地图缩放控件
		aMap.getUiSettings().setRotateGesturesEnabled(false); //关闭地图的旋转手势（双手指旋转）
		aMap.setOnMapLongClickListener(this); //地图长按事件
		aMap.setOnMapClickListener(this);
		aMap.setOnMarkerClickListener(this);
		Log.e(TAG, "|| ===" + LocationUtil.getLatitude(this) + " ||"
				+ LocationUtil.getLongitude(this));
		mLocation = new LatLng(LocationUtil.getLatitude(this),LocationUtil.getLongitude(this));
		refreshMyPostion();
	}

	/**刷新我的位置*/
	private void refreshMyPostion(){
		// Flat, north-up camera on mLocation, with the zoom read through AMapUtil from a string
		// resource.
		mPostionCamera = new CameraPosition.Builder().target(mLocation).
				zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)).bearing(0).tilt(0).build();
		// A radius of 1000 with a thin stroke; the fill uses the same blue at alpha 50 of 255, so
		// the map shows through.
		mLocationCircleOptions = new CircleOptions().center(mLocation)
				.radius(1000).strokeColor(Color.rgb(109, 155, 220)).fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(0.2f);
		mLocationIcon = new MarkerOptions().anchor(0.5f, 0.5f).position(mLocation).
				icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));
		
		// The previous circle and icon are removed before new ones are added, so repeated calls
		// leave one copy of each on the map.
		if (AMapUtil.checkReady(this, aMap)) {
			// Animates over 1000 ms with no completion callback.
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera), 1000, null);
			if(mLocationCircle != null)
				mLocationCircle.remove();
			if(mLocationIconMark != null)
				mLocationIconMark.remove();
			mLocationCircle = aMap.addCircle(mLocationCircleOptions);
			mLocationIconMark = aMap.addMarker(mLocationIcon);
		}
	}
	private void initData() {
		titleTv.setText("周边车友");

		if (isShowGuide) {
			showGuidPage();
		}
		rightBtn.setText(getString(R.string.ic_clear_location));
		mPubProDialog = new LoadingDialog(this);
		mPubProDialog.setLoadText("正在发送");
		mapLoadingDialog = new LoadingDialog(this);
		mapLoadingDialog.setLoadText("正在加载");
		// Without a network only a toast appears; no request is made, so no user markers are drawn
		// until the location button or a long press.
		if (NetUtil.isConnected(this)) {
			initNearUserData(lat + "", lon + "");
		} else {
			ToastFactory.toast(this, R.string.net_error, "info", false);
		}
	}
	private void initListen() {

	}
	private void showGuidPage() {
		guidePage.setVisibility(View.VISIBLE);
	}
	/**提示用户清除位置信息*/
	private void disclaimerLocationDialog(){
		// The positive button carries the cancel label and only closes the dialog; the negative
		// button carries the ok label and does the clearing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否清除位置信息并退出？")
				.setTitle(R.string.dialog_tag)
				.setPositiveButton(R.string.dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// A separate progress dialog for this request, dismissed in both
								// the success and the error callback.
								final LoadingDialog probar = new LoadingDialog(
										MapFriendCircle.this);
								probar.setLoadText("正在清除");
								probar.show();
								HashMap<String, String> params = AHttpParams.getInstance();
								params.put("userId", new StringBuilder(String.valueOf(mobileUser.id)).toString());
								// Sent with the user's id; a reply with state 200 exits the page,
								// and any other state shows the server's msg.
								params.put("is_public", "2");//不公开
								
								NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(
										1,
										"http://api.carclub.example:81/v32/User/ModifyAddress",
										new TypeToken<JsonHolder<String>>() {
										}, new Response.Listener<JsonHolder<String>>() {
											@Override
											public void onResponse(
													final JsonHolder<String> response) {
												Log.d(TAG,
														"设置公开我的位置信息： "
																+ response.toString());
												probar.dismiss();
												if (response.state == 200) {
													BaseApp.exitActivity("MapFriendCircle");
												} else {
													ToastFactory.toast(BaseApp.mApp,
															response.msg,
															"success");
												}
											};
										}, new Response.ErrorListener() {
											@Override
											public void onErrorResponse(
													VolleyError error) {
												probar.dismiss();
												ToastFactory.toast(
														MapFriendCircle.this,
														"清除失败", "error");
											}
										}, params);
								getDataResponse.setShouldCache(false);
								AHttp.getRequestQueue().add(getDataResponse);
							}
						});
		Dialog dialog =  builder.create();
		// The back key and outside taps cannot close it, so the user must pick one of the two
		// buttons.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**发送后内容过滤*/
	private boolean contentFilter(String content){
		boolean valid=false;
		if(content==null){
			ToastFactory.toast(this, "发送内容不能为空", "info", false);
		}else{
			valid=true;
		}
		return valid;
	}
	/**发送回调*/
	private Response.Listener<JsonHolder<String>> postSuccessListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			mPubProDialog.dismiss();
			Log.d(TAG, "发布消息返回数据:" + response);
			if (response != null && response.state == 200) {
				FaqHome.questions = new ArrayList<>();
				ToastFactory.toast(MapFriendCircle.this, "发布成功", "success");
				BaseApp.exitActivity("CarFriend");
				MapFriendCircle.this.exitActivity();
			} else {
				ToastFactory.toast(MapFriendCircle.this, "发布失败", "error");
			}
		}
	};

	/**
	 * 初始化网络数据
	 */
	private void initNearUserData(String lat, String lon) {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", new StringBuilder(String.valueOf(lat)).toString());
		params.put("longitude", new StringBuilder(String.valueOf(lon)).toString());
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());
		NewGsonRequest<JsonHolder<List<MapCircleUser>>> getDataResponse = new NewGsonRequest<JsonHolder<List<MapCircleUser>>>(
				1, "http://api.carclub.example:81/v32/Questions/nearby",
				new TypeToken<JsonHolder<List<MapCircleUser>>>() {
				}, new Response.Listener<JsonHolder<List<MapCircleUser>>>() {
					@Override
					public void onResponse(
							JsonHolder<List<MapCircleUser>> response) {
						Log.d(TAG, "附近的用户： " + response.toString());
						mapLoadingDialog.dismiss();
						if (response.state == 200 && response.data != null
								&& response.data.size() > 0) {
							nearUsers.addAll(response.data);
							addNearUserOverItem();
						} else {
							ToastFactory.toast(BaseApp.mApp,
									R.string.no_persons_alert, "success");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mapLoadingDialog.dismiss();
						ToastFactory.toast(MapFriendCircle.this,
								R.string.no_persons_alert, "error");
					}
				}, params);
		// Both nearby requests use tag 1001.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	/**
	 * Unlike initNearUserData it shows the loading dialog itself. It replaces nearUsers instead of
	 * appending, and redraws only while isVisible. A reply that arrives while paused still updates
	 * the list but leaves the map unchanged.
	 */
	private void initLongClickNearUserData(String lat, String lon) {
		mapLoadingDialog.show();
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", new StringBuilder(String.valueOf(lat)).toString());
		params.put("longitude", new StringBuilder(String.valueOf(lon)).toString());
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());
		NewGsonRequest<JsonHolder<List<MapCircleUser>>> getDataResponse = new NewGsonRequest<JsonHolder<List<MapCircleUser>>>(
				1, "http://api.carclub.example:81/v32/Questions/nearby",
				new TypeToken<JsonHolder<List<MapCircleUser>>>() {
				}, new Response.Listener<JsonHolder<List<MapCircleUser>>>() {
					@Override
					public void onResponse(
							JsonHolder<List<MapCircleUser>> response) {
						Log.d(TAG, "附近的用户： " + response.toString());
						mapLoadingDialog.dismiss();
						if (response.state == 200 && response.data != null
								&& response.data.size() > 0) {
							nearUsers.clear();
							nearUsers.addAll(response.data);
							if(nearUsers != null && isVisible){
								addLongClickNearUserOverItem();
							}
						} else {
							ToastFactory.toast(BaseApp.mApp,
									R.string.no_persons_alert, "success");
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mapLoadingDialog.dismiss();
						ToastFactory.toast(MapFriendCircle.this,
								R.string.no_persons_alert, "error");
					}
				}, params);
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
	/**
	 * 添加附近用户的点标注
	 */
	private void addNearUserOverItem() {
		if (isVisible && AMapUtil.checkReady(this, aMap)) {
			aMap.clear();
			markers.clear();
			refreshMyPostion();
			for (MapCircleUser user : nearUsers) {
				LatLng point = new LatLng(Float.valueOf(user.lastLatitude),Float.valueOf(user.lastLongitude));
				MarkerOptions options = new MarkerOptions();
				options.position(point);
				if("1".equals(user.sex))
					options.icon(maleResIcon);
				else options.icon(femalResIcon);
				Marker curMarker = aMap.addMarker(options);
				markers.put(curMarker, user);
			}
		}
	}
	
	/**
	 * 添加长按图标点标注
	 */
	private void addLongClickNearUserOverItem() {
		if (isVisible && AMapUtil.checkReady(this, aMap)) {
			aMap.clear();
			markers.clear();
			MarkerOptions longClickOptions = new MarkerOptions();
			longClickOptions.position(curLongClickPoint);
			longClickOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
			aMap.addMarker(longClickOptions);
			mLocationCircle = aMap.addCircle(mLocationCircleOptions);
			mLocationIconMark = aMap.addMarker(mLocationIcon);
			
			for (MapCircleUser user : nearUsers) {
				LatLng point = new LatLng(Float.valueOf(user.lastLatitude),
						Float.valueOf(user.lastLongitude));
				// Both branches below overwrite this start value. Each marker builds its
				// descriptor from the resource instead of reusing maleResIcon or femalResIcon.
				int sexResoureIcon = R.drawable.map_male;
				if ("1".equals(user.sex))
					sexResoureIcon = R.drawable.map_male;
				else
					sexResoureIcon = R.drawable.map_femal;
				MarkerOptions markerOptions = new MarkerOptions();
				markerOptions.position(point);
				markerOptions.icon(BitmapDescriptorFactory
						.fromResource(sexResoureIcon));
				Marker curMarker = aMap.addMarker(markerOptions);
				markers.put(curMarker, user);

			}
		}
	}

	/**
	 * Animates to the point over 500 ms at the default zoom and vibrates for 50 ms. It then drops
	 * a pressed-point marker at once, so there is feedback before the reply. That marker is not in
	 * markers, so tapping it opens no card.
	 */
	@Override
	public void onMapLongClick(LatLng point) {
		CameraPosition longCenterPostionCamera = new CameraPosition.Builder().target(point)
		.zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom)).bearing(0).tilt(0).build();
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(longCenterPostionCamera), 500, null);
		curLongClickPoint = point;
		vibrator  = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(50);
		MarkerOptions options = new MarkerOptions();
		options.position(point);
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
		aMap.addMarker(options);
		initLongClickNearUserData(new StringBuilder(String.valueOf(point.latitude)).toString(), new StringBuilder(String.valueOf(point.longitude)).toString());
	}
	
	/**
	 * The marker is kept in curUseMarker because the handler reads it later. The message is sent
	 * only for markers that map to a user. Returning false leaves AMap's default marker-click
	 * handling in place.
	 */
	@Override
	public boolean onMarkerClick(final Marker curMark) {
		curUseMarker = curMark;
		if (markers != null && markers.get(curMark) != null) {
			// 弹出层
			handler.sendEmptyMessage(CHANGE_CURRENT_INDEX);

		}
		return false;
	}
	/**
	 * Created while the activity is built on the main thread, so its messages run there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_LOCATION_REFRESH://自动定位刷新
				// This case only logs while the activity is visible.
				if(isVisible)
					 Log.d(TAG, "高德地图修复我的位置");
				break;
			case CHANGE_CURRENT_INDEX://点击覆盖物弹出层显示
				final MapCircleUser user = (MapCircleUser)markers.get(curUseMarker);
				if(questionPopContainer.getVisibility() == View.GONE){
					questionPopContainer.setVisibility(View.VISIBLE);
				}
				popUname.setText(user.userName);
				popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				if("1".equals(user.sex))
					popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_male, 0);
				else popUname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.comment_femal, 0);
				// An empty series shows placeholder text instead. The time is shown exactly as the
				// server sent it.
				popCarSeries.setText(StringUtil.empty(user.series)?"这家伙很懒，什么都没有留下":user.series);
				popTime.setText(user.time);
				// Loads a thumbnail through the first-display fade listener when there is an
				// avatar, otherwise shows the default car image.
				if (!StringUtil.empty(user.avatar)) {
					imageLoader.displayImage(
							ImageHelper.getThumbImageUrl(user.avatar),
							popAvast, options, animateFirstListener);
				}else{
					popAvast.setImageResource(R.drawable.default_car);
				}
				// The click listener is replaced on every marker tap. It captures this user, so
				// tapping the card opens CarFriendDetail with the user's id as "car_friend_id".
				questionPopContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MapFriendCircle.this, CarFriendDetail.class);
						intent.putExtra("car_friend_id", user.userId);
						MapFriendCircle.this.startActivity(intent);
					}
				});
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes both loading dialogs and the activity's caches, then still returns super's
		// result, so the default back handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			mapLoadingDialog.dismiss();
			mPubProDialog.dismiss();
			exitActivity();
		}
		return super.onKeyDown(keyCode, event);
	}


	/** 按ViewInject注解注入视图并绑定点击方法 */
	private void initView() {
		// getClass() returns the runtime class, and getDeclaredFields lists only that class's own
		// fields. A field marked with ViewInject gets its view. A failed assignment is only
		// printed, and the click is still bound.
		Field[] fields = getClass().getDeclaredFields();
		int viewId;
		ViewInject viewInject;
		if (fields != null && fields.length > 0) {
			for (Field field : fields) {
				viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					viewId = viewInject.id();
					try {
						field.setAccessible(true);
						field.set(this, findViewById(viewId));
					} catch (Exception e) {
						e.printStackTrace();
					}
					String clickMethod = viewInject.click();
					if (!TextUtils.isEmpty(clickMethod)) {
						setViewClickListener(field, clickMethod);
					}
				}
			}
		}
	}
	/**
	 * Reads back the injected value. Only a View gets an EventListener bound to the named method;
	 * a null or non-View value is skipped by the instanceof check.
	 */
	private void setViewClickListener(Field field, String clickMethod) {
		try {
			Object obj = field.get(this);
			if (obj instanceof View) {
				((View) obj).setOnClickListener(new EventListener(this)
						.click(clickMethod));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onMapClick(LatLng point) {
		// Passes the pop-up container to ViewUtils.setGone with true, so a tap on the map outside
		// any marker affects the card that a marker tap showed.
		ViewUtils.setGone(true, questionPopContainer);
	}

}

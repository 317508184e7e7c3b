/*
 * Shows nearby users as markers on a map and opens an answer-detail screen for a tapped user's
 * question. After the activity is created, the fragment embeds a SupportMapFragment and requests
 * users around the device location; onResume then fetches the AMap and centers it on the device
 * with a 1000 m circle. Responses fill nearUsers. The draw methods clear the map and rebuild the
 * markers table that links each user marker to its MapUser. Marker taps go through the handler,
 * which looks the user up in that table.
 */
package com.fm1031.app.v3.discover.cityfreecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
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
import com.fm1031.app.faq.NewAnswerDetail;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Question;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 地图
 */
public class MapFragment extends Fragment implements AMap.OnMarkerClickListener,
		AMap.OnMapLongClickListener
{
	public static final String TAG = "MapFragment";
	
	/**
	 * Built by refreshMyPostion: current location at the configured default zoom, with bearing and
	 * tilt reset to 0.
	 */
	public CameraPosition mPostionCamera;
	
	private SupportMapFragment smf;
	private AMap aMap;
	private Context context;
	private LoadingDialog mapLoadingDialog;
	/**
	 * The first-load listener appends to this list, so callers that want a fresh set clear it
	 * first, as the relocate button does.
	 */
	private List<MapUser> nearUsers = new ArrayList<>();
	/**
	 * Only user markers are put here, so taps on the position or long-press markers find no entry
	 * and are ignored. It is cleared together with aMap.clear() so no key outlives its marker.
	 */
	private HashMap<Marker, Object> markers = new HashMap<Marker, Object>();
	ImageButton resetIB;// 重新定位按钮
	private BitmapDescriptor myPostionIcon;// 当前位置的图标
	private Marker curUseMarker;// 当前点击的Marker
	private BitmapDescriptor owerIcon;
	private BitmapDescriptor passengerIcon;
	private LatLng curLongClickPoint;// 当前长按地点的位置
	/**
	 * True between onResume and onPause. While it is false, the draw methods return early, so a
	 * response fills nearUsers but draws nothing.
	 */
	private boolean isVisible = false;// 是否resume
	private float lat;
	private float lon;
	private LatLng mLocation;// 当前位置
	private Circle mLocationCircle;// 当前位置周围1公里内的区域显示
	/**
	 * Kept so addLongClickNearUserOverItem can redraw the circle after clearing the map; its
	 * center is the location from the last refreshMyPostion.
	 */
	private com.amap.api.maps.model.CircleOptions mLocationCircleOptions;
	private Marker mLocationIconMark;// 当前位置的Mark标记
	private MarkerOptions mLocationIcon;// 当前位置的图标
	private Vibrator vibrator;
	/**
	 * 打开当前点击用户对应的问题详情
	 */
	private static final int CHANGE_CURRENT_FRIEND = 0;
	/**
	 * onMarkerClick sends CHANGE_CURRENT_FRIEND only after checking that curUseMarker has an entry
	 * in markers.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
				case CHANGE_CURRENT_FRIEND:// 在地图上，点击用户标记
					// The cast holds because only MapUser values are stored in markers.
					MapUser user = (MapUser) markers.get(curUseMarker);// 取得其覆盖物
					int questionId = user.questionId;
					Intent intent = new Intent(context, NewAnswerDetail.class);
					intent.putExtra("question", new Question(questionId));
					startActivity(intent);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onAttach(final Activity activity)
	{
		// Stored before super so that onCreate can build the loading dialog with it.
		context = activity;
		super.onAttach(activity);
	}
	
	@Override
	public boolean getUserVisibleHint()
	{
		return super.getUserVisibleHint();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		mapLoadingDialog = new LoadingDialog(context);
		mapLoadingDialog.setLoadText("正在加载");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container,
							 final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.map_freecar_v, container, false);
		resetIB = (ImageButton) view.findViewById(R.id.mqc_location_btn);
		resetIB.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (AMapUtil.checkReady(context, aMap))
				{
					// Cleared because the first-load listener appends; without this, users from
					// the earlier load would be drawn twice.
					nearUsers.clear();
					// Only updates the stored point; the camera and circle move to it when
					// addNearUserOverItem calls refreshMyPostion.
					mLocation = new LatLng(LocationUtil.getLatitude(context),
										   LocationUtil.getLongitude(context));
					initNearUserData(LocationUtil.getLatitude(context) + "",
									 LocationUtil.getLongitude(context) + "");
				}
			}
		});
		// 创建图标
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Built on a worker thread; refreshMyPostion and addNearUserOverItem read these
				// fields when drawing.
				myPostionIcon = BitmapDescriptorFactory.fromResource(
						R.drawable.icon_my);
				owerIcon = BitmapDescriptorFactory.fromResource(
						R.drawable.carowner);
				passengerIcon = BitmapDescriptorFactory.fromResource(
						R.drawable.passenger);
			}
		}).start();
		return view;
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The map fragment goes into mqc_comment_map from the inflated layout; its AMap is fetched
		// later, in onResume.
		smf = SupportMapFragment.newInstance();
		lat = LocationUtil.getLatitude(context);
		lon = LocationUtil.getLongitude(context);
		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.mqc_comment_map, smf);
		fragmentTransaction.commit();
		if (NetUtil.isConnected(context))
		{
			// Float coordinates become strings by concatenation, e.g. 30.25f gives "30.25".
			initNearUserData(lat + "", lon + "");
		}
		else
		{
			ToastFactory.toast(context, R.string.net_error, "info", false);
		}
	}
	
	/**
	 * 初始化附近用户数据
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void initNearUserData(String latitude, String longitude)
	{
		// The dialog is shown only when the fragment is the visible page, but both listeners
		// dismiss it.
		if (this.getUserVisibleHint())
		{
			mapLoadingDialog.show();
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());
		NewGsonRequest<JsonHolder<List<MapUser>>> getDataResponse = new NewGsonRequest<JsonHolder<List<MapUser>>>(1,
				"http://api.carservice.example:81/v32/AvToStop/AroundLists",
				new TypeToken<JsonHolder<List<MapUser>>>()
				{},
				new Response.Listener<JsonHolder<List<MapUser>>>()
				{
					
					@Override
					public void onResponse(JsonHolder<List<MapUser>> response)
					{
						Log.d(TAG, "附近的用户： " + response.toString());
						mapLoadingDialog.dismiss();
						// A list is drawn only with state 200 and at least one user; null data, an
						// empty list or another state just toasts, and only when visible.
						if (response.state == 200 && response.data != null
								&& response.data.size() > 0)
						{
							nearUsers.addAll(response.data);
							addNearUserOverItem();
						}
						else
						{
							if (MapFragment.this.getUserVisibleHint())
							{
								ToastFactory.toast(context, "该区域暂无用户公开位置", "info");
							}
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						mapLoadingDialog.dismiss();
						ToastFactory.toast(getActivity(), R.string.no_persons_alert,
								"error");
					}
				}, params);
		// The tag tells this device-location request apart from the long-press request, tagged
		// 1002.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);// 无需缓存 什么时候都需要最新数据
		AHttp.getRequestQueue().add(getDataResponse);// 开始请求
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		isVisible = true;
		// The map is fetched on every resume, and setUpMap re-registers the listeners and
		// recenters on the latest location each time.
		aMap = smf.getMap();// 得到aMap对象
		setUpMap();
	}
	
	@Override
	public void onPause()
	{
		isVisible = false;
		super.onPause();
	}
	
	/**
	 * 设置一些amap的属性 隐藏缩放按钮、禁用旋转手势、设置监听并定位到当前位置
	 */
	private void setUpMap()
	{
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.setOnMapLongClickListener(this);
		aMap.setOnMarkerClickListener(this);
		mLocation = new LatLng(LocationUtil.getLatitude(context),
							   LocationUtil.getLongitude(context));
		refreshMyPostion();// 刷新位置
	}
	
	/**
	 * 刷新地图，定位到我的位置
	 */
	private void refreshMyPostion()
	{
		mPostionCamera = new CameraPosition.Builder().target(mLocation).zoom(AMapUtil.getMapZoom(context, R.string.default_map_zoom)).bearing(0).tilt(0).build();
		// Radius is in meters, so the circle covers 1 km; a fill alpha of 50 out of 255 leaves the
		// map readable beneath it.
		mLocationCircleOptions = new com.amap.api.maps.model.CircleOptions().center(mLocation).radius(1000).strokeColor(Color.rgb(109, 155, 220))
				.fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(0.2f);
		// Anchor 0.5, 0.5 puts the icon's center on the location.
		mLocationIcon = new MarkerOptions().anchor(0.5f, 0.5f).position(mLocation).icon(myPostionIcon);
		if (AMapUtil.checkReady(context, aMap))
		{
			aMap.animateCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera), 1000, null);
			// Removing the previous circle and marker keeps only one of each after repeated
			// refreshes.
			if (null != mLocationCircle)
			{
				mLocationCircle.remove();
			}
			if (null != mLocationIconMark)
			{
				mLocationIconMark.remove();
			}
			mLocationCircle = aMap.addCircle(mLocationCircleOptions);
			mLocationIconMark = aMap.addMarker(mLocationIcon);
		}
	}
	
	@Override
	public void onMapLongClick(LatLng point)
	{
		CameraPosition longCenterPostionCamera = new CameraPosition.Builder().target(point).zoom(AMapUtil.getMapZoom(context, R.string.default_map_zoom)).bearing(0).tilt(0).build();
		aMap.animateCamera(CameraUpdateFactory.newCameraPosition(longCenterPostionCamera), 500, null);
		// Kept so addLongClickNearUserOverItem can redraw the press marker after clearing the map.
		curLongClickPoint = point;
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);
		MarkerOptions options = new MarkerOptions();
		options.position(point); // 点的位置
		options.icon(BitmapDescriptorFactory.fromResource(
				R.drawable.long_press_center_annotation)); // 点的图标；
		// Drawn at once as feedback; a successful response clears the map and redraws it from
		// curLongClickPoint.
		aMap.addMarker(options); // 添加点标记
		initLongClickNearUserData(point.latitude + "", point.longitude + "");
	}
	
	/*
	 * 点击用户标记时打开对应的问题详情
	 */
	@Override
	public boolean onMarkerClick(Marker curMark)
	{
		// 取得覆盖物
		curUseMarker = curMark;
		if (markers != null && markers.get(curUseMarker) != null)
		{
			handler.sendEmptyMessage(CHANGE_CURRENT_FRIEND);
		}
		// Returning false leaves the tap unconsumed, so the map's own marker handling still runs.
		return false;
	}
	
	/**
	 * 初始化长按时的附近用户
	 * 
	 * @param lat
	 * @param lon
	 */
	private void initLongClickNearUserData(String lat, String lon)
	{
		if (this.getUserVisibleHint())
		{
			mapLoadingDialog.show();
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", lat + "");
		params.put("longitude", lon + "");
		Log.d(TAG, "获取附近用户请求参数 : " + params.toString());
		NewGsonRequest<JsonHolder<List<MapUser>>> getDataResponse = new NewGsonRequest<JsonHolder<List<MapUser>>>(1,
				"http://api.carservice.example:81/v32/AvToStop/AroundLists",
				new TypeToken<JsonHolder<List<MapUser>>>()
				{},
				new Response.Listener<JsonHolder<List<MapUser>>>()
				{
					
					@Override
					public void onResponse(JsonHolder<List<MapUser>> response)
					{
						Log.i(TAG, "附近的用户response： " + response.toString());
						mapLoadingDialog.dismiss();
						if (response.state == 200 && response.data != null
								&& response.data.size() > 0)
						{
							// Unlike the first-load listener, this one replaces the list so only
							// users around the pressed point remain.
							nearUsers.clear();
							nearUsers.addAll(response.data);
							addLongClickNearUserOverItem();
						}
						else
						{
							if (MapFragment.this.getUserVisibleHint())
							{
								ToastFactory.toast(context, "该区域暂无用户公开位置", "info");
							}
						}
					}
				},
				new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						mapLoadingDialog.dismiss();
						ToastFactory.toast(getActivity(), R.string.no_persons_alert,
								"error");
					}
				}, params);
		getDataResponse.setTag(1002);
		getDataResponse.setShouldCache(false);// 无需缓存 什么时候都需要最新数据
		AHttp.getRequestQueue().add(getDataResponse);// 开始请求
	}
	
	/**
	 * 添加附近用户的标记点
	 */
	private void addNearUserOverItem()
	{
		if (!isVisible || !AMapUtil.checkReady(context, aMap))
		{
			return;
		}
		// Clearing removes every overlay, including the position circle and marker, which
		// refreshMyPostion then redraws and recenters.
		aMap.clear();// 清空标记
		markers.clear();// 清空标记与用户的对应关系
		refreshMyPostion();// 根据当前位置画图
		// 添加附近用户覆盖物
		for (MapUser member : nearUsers)
		{
			try
			{
				// A user with an empty coordinate is skipped. A value that fails to parse, e.g.
				// latitude "abc", throws into the catch and skips only that user.
				if (StringUtil.empty(member.latitude)
						|| StringUtil.empty(member.longitude))
				{
					continue;
				}
				LatLng point = new LatLng(
						Float.valueOf(member.latitude).floatValue(),
						Float.valueOf(member.longitude).floatValue()); // 经纬度
				MarkerOptions options = new MarkerOptions();
				options.position(point);// 点的位置
				// 是车主
				if ("1".equals(member.type))
				{
					// Type "1" gets the owner icon; any other value, null included, gets the
					// passenger icon.
					options.icon(owerIcon);// 点的图标
				}
				else
				// 乘客
				{
					options.icon(passengerIcon);// 点的图标
				}
				Marker curMarker = aMap.addMarker(options);
				// Lets a tap on this marker resolve to its user in onMarkerClick and the handler.
				markers.put(curMarker, member);// marker与对象绑住
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * 添加长按地点附近用户的标记点
	 */
	private void addLongClickNearUserOverItem()
	{
		if (!isVisible || !AMapUtil.checkReady(context, aMap))
		{
			return;
		}
		// refreshMyPostion is not called here, so the camera stays on the long-pressed point.
		aMap.clear();// 清空标记
		markers.clear();// 清空标记与用户的对应关系
		MarkerOptions longClickOptions = new MarkerOptions();
		longClickOptions.position(curLongClickPoint); // 点的位置
		longClickOptions.icon(BitmapDescriptorFactory.fromResource(
				R.drawable.long_press_center_annotation)); // 点的图标；
		aMap.addMarker(longClickOptions); // 添加点标记
		// Redraws the position circle and marker from the options saved by refreshMyPostion, since
		// clear removed the earlier ones.
		mLocationCircle = aMap.addCircle(mLocationCircleOptions);
		mLocationIconMark = aMap.addMarker(mLocationIcon);
		int iconResoureIcon;
		// 添加附近用户覆盖物
		for (MapUser member : nearUsers)
		{
			// 没有公开坐标的用户不画
			if (StringUtil.empty(member.latitude)
					|| StringUtil.empty(member.longitude))
			{
				continue;
			}
			// 经纬度
			LatLng point = new LatLng(
					Float.valueOf(member.latitude).floatValue(),
					Float.valueOf(member.longitude).floatValue());
			// 是车主
			if ("1".equals(member.type))
			{
				iconResoureIcon = R.drawable.carowner;
			}
			else
			// 乘客
			{
				iconResoureIcon = R.drawable.passenger;
			}
			MarkerOptions options = new MarkerOptions();
			options.position(point); // 点的位置
			// A descriptor is created from the resource for each marker here instead of reusing
			// owerIcon and passengerIcon.
			options.icon(BitmapDescriptorFactory.fromResource(iconResoureIcon));// 点的图标
			Marker curMarker = aMap.addMarker(options);
			markers.put(curMarker, member);// marker与对象绑住
		}
	}
}

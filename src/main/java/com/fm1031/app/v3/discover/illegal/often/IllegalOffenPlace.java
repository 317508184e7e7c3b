/*
 * Shows reported traffic-violation hotspots on a map around the user's stored location, and lets
 * the user tap a hotspot for its details or long-press anywhere to load the hotspots near that
 * point. Requests go through initPlaces, and one shared response listener either replaces the
 * places list and redraws it with refreshMapRoadIcon, or appends to it and redraws it with
 * addLongClickNearUserOverItem. The isLongClick flag picks the branch, and the markers map links
 * each drawn hotspot marker back to its record for onMarkerClick. mapView is only assigned in
 * initMap, so the map has to be set up before initListen or any lifecycle forwarding uses it.
 */
package com.fm1031.app.v3.discover.illegal.often;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.EventListener;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 违章多发点
 */
public class IllegalOffenPlace extends MyActivity  implements View.OnClickListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnMapLongClickListener{

    private View topV;		
    private MapView mapView;
    public AMap aMap;
    /**
     * Static panel that shows the tapped hotspot's details; onMarkerClick reveals and fills it,
     * and onMapClick hides it again.
     */
    public static LinearLayout placeInfoHolderLl;
    private LoadingDialog loadingDialog;

    /**
     * Only hotspot markers are keyed here, so clicks on the own-position or long-press markers
     * find no record and do nothing; it is cleared whenever the map is cleared, so no Marker from
     * an earlier drawing stays as a key.
     */
    private HashMap<Marker, OftenIllegalModel> markers = new HashMap<Marker, OftenIllegalModel>();
    /**
     * The initial LinkedList is replaced in doBeforSetUI; the list is later replaced by a normal
     * response or appended to by a long-press response.
     */
    private List<OftenIllegalModel> places = new LinkedList<OftenIllegalModel>();
    /**
     * Set true just before a long-press request; the response listener reads it to choose append
     * instead of replace, then resets it.
     */
    private boolean isLongClick= false;
    /**
     * Kept so the long-press marker can be drawn again after aMap.clear() in
     * addLongClickNearUserOverItem.
     */
    private LatLng curLongClickPoint;
    private Vibrator vibrator;
    
    public CameraPosition mPostionCamera;		// 用户记录定位相关的
    private LatLng mLoction;
    private Marker mLocationIconMark;
    /**
     * The own-position options are stored as fields so the circle and icon can be added again
     * after a clear without rebuilding them.
     */
    private CircleOptions mLoctionCircleOptions;
    private Circle mLocationCircle;
    private MarkerOptions mLoctionIcon;
    ImageButton locationBtn;
    public static final String TAG = "IllegalOffenPlace";

    private BitmapDescriptor oftenMapIcon;

    /**
     * True between onResume and onPause; gates the error dismissal of the dialog, the empty-result
     * toast and the long-press redraw.
     */
    private boolean isVisible=true;

    /**
     * One hotspot record filled by Gson from the response; latitude and longitude arrive as
     * strings and are parsed when drawn, and type selects the panel icon.
     */
    class OftenIllegalModel{
        @Expose public String address;
        @Expose public String content;
        @Expose public String date;
        @Expose public int id;
        @Expose public String latitude;
        @Expose public String longitude;
        @Expose public int type;
        @Expose public int userId;
        @Expose public String userName;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_often_place_v);
        // Forwards the saved state to MapView.onCreate, which the map view needs before it can
        // show anything.
        initListen(savedInstanceState);
	}


    @Override
    public void doBeforSetUI() {
        super.doBeforSetUI();
        // Created once and shared by every hotspot marker drawn in refreshMapRoadIcon.
        oftenMapIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_place_icon);
        markers = new HashMap<>();
        places = new ArrayList<>();
        initMap();
    }

    @Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
        locationBtn = (ImageButton) findViewById(R.id.mqc_location_btn);
        navTitleTv.setText("违章多发");
        navRightBtn.setText(getString(R.string.ic_plus));
        placeInfoHolderLl = (LinearLayout) findViewById(R.id.io_pop_holder_ll);

		if (BaseApp.mApp.isOtherTheme) {
			topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
		}
        locationBtn.setOnClickListener(this);
		// Binds any fields that carry the ViewInject annotation; see initView.
		initView();
	}

    @Override
    protected void onResume() {
        isVisible=true;
        mapView.onResume();
        MobclickAgent.onResume(this);
        super.onResume();
    }

	@Override
	public void initData() {
		super.initData();
        loadingDialog=new LoadingDialog(this);
        loadingDialog.setLoadText("正在加载");
        // The own-position overlay and camera are set before the request, so the map is centred
        // even if the request fails or never starts.
        refreshMyPosition();
        getPlaceData();
	}


    private void initMap(){

        // The null guard keeps repeated calls from fetching the map a second time.
        if (aMap == null) {
            mapView = (MapView) findViewById(R.id.mqc_comment_map);
            aMap = mapView.getMap();
            // setUpMap runs only when checkReady returns true; otherwise no listeners are attached
            // and taps, long presses and marker clicks are not delivered.
            if (AMapUtil.checkReady(this, aMap)) {
                setUpMap();
            }
        }
    }

    private void setUpMap() {
        Log.e(TAG, "----------初始化地图-------");
        aMap.getUiSettings().setZoomControlsEnabled(false);					// 取消显示默认缩放控件
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
        aMap.setOnMapClickListener(this); 									// 对amap添加单击地图事件监听器
        aMap.setOnMapLongClickListener(this);								// 对amap添加长按地图事件监听器
    }

    /**
     * 根据服务器数据，将多发点填充到地图中
     */
    private void refreshMapRoadIcon(){
        // aMap.clear() also removes the own-position circle and icon, so refreshMyPosition adds
        // them again and moves the camera before the hotspots are drawn.
        if (AMapUtil.checkReady(this, aMap)) {
            aMap.clear();
            markers.clear();
            refreshMyPosition();
            for(OftenIllegalModel road : places){
                // Each record's latitude and longitude must be numeric strings, because
                // Float.valueOf parses them.
                LatLng point = new LatLng(Float.valueOf(road.latitude), Float.valueOf(road.longitude));
                MarkerOptions options = new MarkerOptions();
                options.position(point);
                options.icon(oftenMapIcon);
                Marker curMarker=aMap.addMarker(options);
                markers.put(curMarker,road);
            }
        }
    }


    /**
     * 获取附近的多发地数据
     */
    private void getPlaceData(){
        // When there is no connection, nothing is requested and no loading dialog appears.
        if(NetUtil.isConnected(this, null)){
            Map<String, String> params = AHttpParams.getInstance();
            params.put("longitude", LocationUtil.getLongitude(this)+"");
            params.put("latitude",LocationUtil.getLatitude(this)+"");
            initPlaces(params);
        }
    }

    @Override
    protected void onPause() {
        isVisible=false;
        mapView.onPause();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /****************************** 初始化进行定位 ***************************************/
    private void refreshMyPosition(){

        // Builds the position, camera, circle and icon again from LocationUtil on each call. The
        // circle and icon are added to aMap before the readiness check, so aMap must already be
        // non-null.
        mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
        mPostionCamera = new CameraPosition.Builder()
                .target(mLoction)
                .zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom))
                .bearing(0)
                .tilt(0)
                .build();

        // AMap measures the radius in metres, giving a 1 km circle; the fill uses the stroke
        // colour at alpha 50 of 255, which makes it translucent.
        mLoctionCircleOptions = new CircleOptions()
                .center(mLoction)
                .radius(1000)
                .strokeColor(Color.rgb(109, 155, 220))
                .fillColor(Color.argb(50,109, 155, 220))
                .strokeWidth(0.2f);

        // An anchor of (0.5, 0.5) centres the icon on the location instead of hanging it above the
        // point.
        mLoctionIcon = new MarkerOptions().
                anchor(0.5f, 0.5f).
                position(mLoction).
                icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));
        mLocationCircle = aMap.addCircle(mLoctionCircleOptions);
        mLocationIconMark = aMap.addMarker(mLoctionIcon);

        if (AMapUtil.checkReady(this, aMap)) {
            changeCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera));
        }
    }

    private void changeCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    /**
     * Every camera move made through this helper animates over 1000 ms; the one-argument overload
     * passes no completion callback.
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        aMap.animateCamera(update, 1000, callback);
    }
    /**********************************************************************************/

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
        //进入違章多發地添加頁面
		if(UserUtil.isUserLogin(this, true)){
			Intent it=new Intent(this,AddIllegalOffenPlace.class);
			startActivity(it);
		}
	}

	@Override
	public void onClick(View v) {
        // The location button clears the list and requests hotspots again for the stored location;
        // the response then redraws everything through refreshMapRoadIcon, which also recentres
        // the camera.
        if(v==locationBtn){
            if (AMapUtil.checkReady(this, aMap)) {
                places.clear();
                mLoction = new LatLng(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
                getPlaceData();
            }
        }

	}


    public void initListen(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns null for markers that are not hotspots, such as the own-position icon or a
        // long-press marker.
        final OftenIllegalModel curOftenIllegalPoint=markers.get(marker);
        if(curOftenIllegalPoint!=null){
            // Paired with setGone(true, ...) in onMapClick to show and hide the panel.
            ViewUtils.setGone(false,placeInfoHolderLl);
            TextView placeNameTv=(TextView)placeInfoHolderLl.findViewById(R.id.io_pop_content_ll);
            placeNameTv.setText(curOftenIllegalPoint.content+"");
            TextView addressTv=(TextView)placeInfoHolderLl.findViewById(R.id.io_pop_name_ll);
            addressTv.setText("上报者："+curOftenIllegalPoint.userName);
            TextView timeTv=(TextView)placeInfoHolderLl.findViewById(R.id.io_pop_time_ll);
            // Shows the 未知 text instead of the date when getRealStr falls back.
            timeTv.setText(StringUtil.getRealStr(curOftenIllegalPoint.date,"未知"));
            ImageView stateIconBtn=(ImageView)placeInfoHolderLl.findViewById(R.id.io_phone_btn);
            int oftenPlaceIcon=getOftenIllegalStateIcon(curOftenIllegalPoint.type);
            stateIconBtn.setImageResource(oftenPlaceIcon);
            // The listener is replaced on every hotspot tap, and it captures that tap's record, so
            // the panel always opens the detail page of the last hotspot tapped.
            placeInfoHolderLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it=new Intent(IllegalOffenPlace.this,IllegalInfoDetail.class);
                    it.putExtra("uid",curOftenIllegalPoint.userId);
                    it.putExtra("id",curOftenIllegalPoint.id);
                    it.putExtra("content",curOftenIllegalPoint.content);
                    startActivity(it);
                }
            });
        }
        // Returning false tells the map the click was not consumed, so its default marker
        // behaviour still runs.
        return false;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onMapLongClick(LatLng point) {
        // Centres on the pressed point at the default zoom over 500 ms, vibrates for 50 ms, drops
        // a temporary marker, then requests hotspots near that point.
        CameraPosition longCenterPostionCamera = new CameraPosition.Builder()
                .target(point)
                .zoom(AMapUtil.getMapZoom(this, R.string.default_map_zoom))
                .bearing(0)
                .tilt(0)
                .build();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(longCenterPostionCamera), 500, null);
        curLongClickPoint=point;
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(50);
        MarkerOptions options = new MarkerOptions();
        options.position(point);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
        // This marker is not stored in markers; the redraw after the response clears it and draws
        // it again from curLongClickPoint.
        aMap.addMarker(options);
        initLongClickNearUserData(point.latitude+"",point.longitude+"");
    }


    /**
     * 获取服务器数据
     * @param params
     */
    private void initPlaces(Map<String, String> params) {
        // Each request shows the dialog; the success listener always dismisses it, while the error
        // listener dismisses it only when the screen is visible.
        loadingDialog.show();
        errorListener=new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(isVisible){
                    loadingDialog.dismiss();
                }
            }
        };
        getDataResponse=new NewGsonRequest<JsonHolder<List<OftenIllegalModel>>>(1,
                "http://api.service.example:81/v32/Weizhang/peccancyLists",new TypeToken<JsonHolder<List<OftenIllegalModel>>>() {},
                responseListener(), errorListener,params);
        // Caching is turned off, so every request reaches the network instead of returning a
        // stored earlier result.
        getDataResponse.setTag(1001);
        getDataResponse.setShouldCache(false);
        AHttp.getRequestQueue().add(getDataResponse);
    }

    /**
     * 请求结果处理
     * @return
     */
    private Response.Listener<JsonHolder<List<OftenIllegalModel>>> responseListener() {
        return new Response.Listener<JsonHolder<List<OftenIllegalModel>>>() {
            @Override
            public void onResponse(JsonHolder<List<OftenIllegalModel>> response) {
                ALog.i(TAG, String.valueOf(response));
                loadingDialog.dismiss();
                // Example: 3 places are shown and a long-press response brings 2 more, so places
                // now holds 5 and all 5 are redrawn. A normal response with 4 replaces the list
                // with those 4. A non-null empty list clears the hotspots and shows no toast.
                if(response!=null&&response.data!=null){
                    if(!isLongClick){
                        places=response.data;
                        refreshMapRoadIcon();
                    }else{
                        isLongClick =false;
                        places.addAll(response.data);
                        addLongClickNearUserOverItem();
                    }
                } else{
                    // A null response or null data only produces the toast, and only while the
                    // screen is visible.
                    if(isVisible){
                        ToastFactory.toast(IllegalOffenPlace.this, "该区域暂无违章多发点", "info");
                    }
                }
            }
        };
    }

    /**
     * 长按初始化数据
     * @param lat
     * @param lon
     */
    private void initLongClickNearUserData(String lat, String lon){
        Map<String, String> params = AHttpParams.getInstance();
        params.put("longitude", lon+"");
        params.put("latitude", lat+"");
        // The flag must be set before the request goes out, because the shared response listener
        // reads it.
        isLongClick =true;
        initPlaces(params);
    }

    /**
     * 长按地点处理
     */
    private void addLongClickNearUserOverItem(){

        // When the screen is hidden, the appended records stay in places but are not drawn.
        if (isVisible&&AMapUtil.checkReady(this, aMap)) {
            Log.e(TAG,"-----------long press--------");
            aMap.clear();
            markers.clear();

            MarkerOptions longClickOptions = new MarkerOptions();
            longClickOptions.position(curLongClickPoint);
            longClickOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.long_press_center_annotation));
            aMap.addMarker(longClickOptions);
            // The own-position overlay comes back from the stored options, so it stays at the last
            // position computed, and the camera is left at the long-press point.
            mLocationCircle = aMap.addCircle(mLoctionCircleOptions);
            mLocationIconMark = aMap.addMarker(mLoctionIcon);

            for(OftenIllegalModel road : places){
                LatLng point = new LatLng(Float.valueOf(road.latitude), Float.valueOf(road.longitude));
                MarkerOptions options2 = new MarkerOptions();
                options2.position(point);
                // A new icon descriptor is made for each marker here, unlike the shared
                // oftenMapIcon used in refreshMapRoadIcon.
                options2.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_place_icon));
                Marker curMarker=aMap.addMarker(options2);
                markers.put(curMarker,road);
            }
        }
    }

    /**
     * 根据类型来匹配显示的
     * @param type
     * @return
     */
    public int getOftenIllegalStateIcon(int type){
        // The default equals the type 1 icon, so unknown types also get it: type 3 gives the
        // red-light icon, while 0 or 11 give the parking icon.
        int rescoureIcon=R.drawable.no_parking_icon;
        if(1==type){
            //违法停车
            rescoureIcon=R.drawable.no_parking_icon;
        }else if(2==type){
            // 超速
            rescoureIcon=R.drawable.no_height_speed_icon;
        }else if(3==type){
            //闯红灯
            rescoureIcon=R.drawable.no_red_drive_icon;
        }else if(4==type){
            rescoureIcon=R.drawable.no_direct_road_icon;
        }else if(5==type){
            //不系安全带
            rescoureIcon=R.drawable.no_tie_icon;
        }else if(6==type){
            rescoureIcon=R.drawable.no_auto_road_icon;
        }else if(7==type){
            //逆行
            rescoureIcon=R.drawable.no_wrong_road_icon;
        }else if(8==type){
            //倒车
            rescoureIcon=R.drawable.no_backwrad_icon;
        }else if(9==type){
            //打手机
            rescoureIcon=R.drawable.no_mobile_icon;
        }else if(10==type){
            //其他
            rescoureIcon=R.drawable.no_other_icon;
        }
        return rescoureIcon;
    }

    /**
     * 单击地图
     */
    @Override
    public void onMapClick(LatLng point) {
        // Any tap on the map outside a marker hides the detail panel.
        ViewUtils.setGone(true,placeInfoHolderLl);
    }

    @Override
    protected void onDestroy() {
        // Releases the map view before the activity itself is destroyed.
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a back key press, the activity is first passed to BaseApp.exitActivity under this
        // name, then default key handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity("IllegalOffenPlace");
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its own state into the same bundle that onCreate later hands back
        // through initListen.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * view通过annotation注解初始化
     */
    private void initView() {
        // Scans only the fields declared by this class. For each one annotated with ViewInject, it
        // assigns the view with that id and, when a click method name is given, attaches a click
        // handler.
        Field[] fields = getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    int viewId = viewInject.id();
                    try {
                        // setAccessible lets private fields be assigned; if assignment fails, the
                        // trace is printed and the loop moves on to the next field.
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
     * 控件注释设置个事件处理方法
     *
     * @param field
     * @param clickMethod
     */
    private void setViewClickListener(Field field, String clickMethod) {
        try {
            // Reads the field after initView has assigned it; values that are not Views, including
            // null when the id is not found, get no listener. The listener comes from
            // EventListener for the named method, and any exception is printed and ignored.
            Object obj = field.get(this);
            if (obj instanceof View) {
                View v = (View) obj;
                v.setOnClickListener(new EventListener(this).click(clickMethod));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

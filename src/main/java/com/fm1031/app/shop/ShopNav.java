/*
 * Shows a driving route on an AMap map from the device's current location to a business described
 * by the launching Intent, and lets the user open an external map app at that business or dial it.
 * onCreate runs a fixed chain: views are bound by reflection from @ViewInject annotations, the
 * Intent extras are read into fields, the map and RouteSearch are set up with the user's position
 * as the start point, and the business point becomes the end of an asynchronous drive-route query.
 * Its result arrives in onDriveRouteSearched, which redraws the map with the first returned path.
 * Two Intent layouts are accepted, chosen by the "from_map" flag: map entries carry integer
 * coordinates scaled by 1E6 plus a phone number, and list entries carry decimal coordinate
 * strings.
 */
package com.fm1031.app.shop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.EventListener;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The activity implements the route-search and map listener interfaces itself, so initUI can
 * register this same instance with RouteSearch; the bus, walk, info-window and map-click callbacks
 * are left empty.
 */
public class ShopNav extends FragmentActivity implements RouteSearch.OnRouteSearchListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter {
    public static final int ROUTE_SEARCH_RESULT=2002;
    public static final int ROUTE_SEARCH_ERROR=2004;
    /**
     * The click value must match the exact name of btnClick, because initView looks the method up
     * by this string and wires it through EventListener.
     */
    @ViewInject(id=R.id.spn_phone_btn,click="btnClick")
    Button phoneBtn;
    @ViewInject(id=R.id.spn_start_btn,click="btnClick")
    Button startBtn;
    @ViewInject(id=R.id.spn_distance_tv)
    TextView distanceTv;
    @ViewInject(id=R.id.spn_address_tv)
    TextView addressTv;
    @ViewInject(id=R.id.nav_left_btn,click="btnClick")
    TextView backBtn;
    @ViewInject(id=R.id.nav_title_tv,click="btnClick")
    TextView titleTv;
    @ViewInject(id=R.id.nav_right_btn,click="btnClick")
    TextView rightNavBtn;
    @ViewInject(id=R.id.spn_nav_map)
    MapView mapView;
    private static final String TAG="ShopNav";
    private CircleOptions mLoctionCircleOptions;
    private MarkerOptions mLoctionIcon;
    private Circle mLoctionCircle;
    private Marker mLoctionIconMark;
    public CameraPosition mPostionCamera;
    private LatLng mLocation;
    private String businessAdress;
    private String businessName;
    private String businessTel;
    private String businessLon;
    private String businessLat;
    public  AMap aMap;
    private boolean dataFromMap;
    private Intent intent=null;
    private RouteSearch routeSearch;
    private LatLonPoint startPoint;
    private LatLonPoint endPoint;
    /**
     * Coordinates in degrees times 1E6, filled only when dataFromMap is true; for example 30123456
     * later becomes 30.123456 degrees.
     */
    private int poiBusinessLon;
    private int poiBusinessLat;
    /**
     * Passed as the mode argument of every DriveRouteQuery built in searchRouteResult.
     */
    private  int drivingMode=0;
    private DriveRouteResult driveRouteResult;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty so that on the list-entry path, which never reads a phone extra, the dial
        // branch in btnClick finds an empty number and does nothing.
        businessTel="";
        this.setContentView(R.layout.shop_nav_v);
        // The order matters: views must be injected before initData and initListen touch them, and
        // initUI must create routeSearch and startPoint before initData starts the route search.
        initView();
        initBase();
        initUI();
        initData();
        initListen();
    }

    private void initBase() {
        BaseApp.mApp.getAppManager().putActivity(TAG, this);
         intent=getIntent();
         // The flag picks one of two key sets; map entries use capitalised keys such as
         // "Business_name", list entries lower-case ones such as "business_name".
         dataFromMap=intent.getBooleanExtra("from_map",false);
        if(dataFromMap){
                businessName=intent.getStringExtra("Business_name");
                // A missing address is replaced by placeholder text, which initData then writes
                // into the address label.
                if(StringUtil.empty(intent.getStringExtra("Business_dress"))){
                    businessAdress="暂无";

                }else{
                    businessAdress=intent.getStringExtra("Business_dress");
                }
            if(StringUtil.empty(intent.getStringExtra("Business_tel"))){
                businessTel="暂无电话";

            }else{
                businessTel=intent.getStringExtra("Business_tel");
                // Only the first of several numbers separated by ";" is kept, e.g. "111;222"
                // becomes "111".
                if(businessTel.contains(";")){
                    businessTel=businessTel.substring(0,businessTel.indexOf(";"));
                    Log.d(TAG, "含有分号不只一个电话号码"+businessTel.indexOf(";")+"----------"+businessTel);
                }
            }
            // getIntExtra falls back to 0 when an extra is absent, which converts to 0.0 degrees.
            poiBusinessLat=intent.getIntExtra("Business_lat",0);
            poiBusinessLon=intent.getIntExtra("Business_lon",0);
        }else{
            businessName=intent.getStringExtra("business_name");
            businessAdress=intent.getStringExtra("business_address");
            businessLon=intent.getStringExtra("business_lon");
            businessLat=intent.getStringExtra("business_lat");
        }
        Log.d(TAG, "得到的参数："+businessName+"-------"+businessAdress+"----"+businessTel+"------"+poiBusinessLat+"----"+poiBusinessLon);
    }

    /**
     * 初始化AMap对象
     */
    private void initUI() {
        if (aMap == null) {
            Log.e(TAG, "----------111--------");
            // The map comes from the SupportMapFragment in the layout; setUpMap, and with it
            // startPoint, depends on AMapUtil.checkReady accepting it.
            aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.spn_nav_map)).getMap();
            if(AMapUtil.checkReady(ShopNav.this, aMap)){
                setUpMap();

            }
            // RouteSearch is created whether or not the map passed the check, because initData
            // always calls searchRouteResult.
            routeSearch = new RouteSearch(this);
            routeSearch.setRouteSearchListener(this);
        }
    }

    private void setUpMap() {
        Log.e(TAG, "----------初始化地图-------");
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        Log.e(TAG,"|| ==="+LocationUtil.getLatitude(this)+" ||"+LocationUtil.getLongitude(this));
        // The same position is stored twice because route search takes LatLonPoint while map
        // drawing takes LatLng.
        startPoint = new LatLonPoint(LocationUtil.getLatitude(this),LocationUtil.getLongitude(this));
        mLocation=new LatLng(LocationUtil.getLatitude(this),LocationUtil.getLongitude(this));
        refreshMyPostion();
    }


    /**
     * 更新自己的位置信息，同时控制定位
     *
     */
    private void refreshMyPostion() {
        // The camera centres on the user with a zoom read from a string resource; bearing and tilt
        // 0 give a flat north-up view, matching the disabled rotate gesture.
        mPostionCamera = new CameraPosition.Builder().target(mLocation).zoom(AMapUtil.getMapZoom(ShopNav.this, R.string.default_map_zoom)).bearing(0).tilt(0).build();
        // A 500-unit circle in a translucent version of the stroke colour (alpha 50 of 255) marks
        // the area around the user.
        mLoctionCircleOptions = new CircleOptions().center(mLocation).radius(500).strokeColor(Color.rgb(109, 155, 220)).fillColor(Color.argb(50, 109, 155, 220)).strokeWidth(0.2f);
        mLoctionIcon = new MarkerOptions().anchor(.5f, .5f).position(mLocation).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_my));
        if(AMapUtil.checkReady(ShopNav.this, aMap)){
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(mPostionCamera), 1000, null);
            // Any circle and marker from an earlier call are removed first so repeated refreshes
            // do not stack overlays.
            if (mLoctionCircle != null && mLoctionCircle.isVisible()) {
                mLoctionCircle.remove();
            }
            if (mLoctionIconMark != null && mLoctionIconMark.isVisible()) {
                mLoctionIconMark.remove();
            }
            mLoctionCircle = aMap.addCircle(mLoctionCircleOptions);
            mLoctionIconMark = aMap.addMarker(mLoctionIcon);
        }

    }

    private void initData() {
        titleTv.setText(businessName);
        rightNavBtn.setVisibility(View.GONE);
       // The label's layout text is used as a format template and the business address is
       // substituted into its format specifier.
       String address=addressTv.getText().toString();
        address=String.format(address, businessAdress);
        addressTv.setText(address);
        phoneBtn.setText(businessTel);
        if(dataFromMap){
            phoneBtn.setVisibility(View.VISIBLE);
        }else{
            phoneBtn.setVisibility(View.GONE);
        }

        try {
            // Only the list-entry path supplies decimal string coordinates; the map path's 1E6
            // integers are converted back to degrees.
            if(!StringUtil.emptyAll(businessLat)&&!  StringUtil.emptyAll(businessLon)){
                endPoint=new LatLonPoint(Double.parseDouble(businessLat),Double.parseDouble(businessLon));

            }else if(dataFromMap){
                // For example 30123456 / 1E6 gives 30.123456.
                endPoint=new LatLonPoint(poiBusinessLat/1E6,poiBusinessLon/1E6);
            }
            searchRouteResult(startPoint, endPoint);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns at once; the result is delivered to onDriveRouteSearched because initUI registered
     * this activity as the listener.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode,
                null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划主要数据
    }
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // Only code 0 counts as success; any other code shows the network-error toast, and an
        // empty path list shows a "no data" toast.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                driveRouteResult = result;
                final DrivePath drivePath = driveRouteResult.getPaths()
                        .get(0);
                // Clearing also removes the user circle and marker added in refreshMyPostion; only
                // the first path is drawn.
                aMap.clear();// 清理地图上的所有覆盖物
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        this, aMap, drivePath,
                        driveRouteResult.getStartPos(),
                        driveRouteResult.getTargetPos());
                // The overlay is removed and re-added before zoomToSpan fits the camera to the
                // whole route, overriding the earlier camera animation.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            } else {
                ToastFactory.toast(ShopNav.this,"对不起，没有搜索到相关数据！", "error");
            }
        } else {
            ToastFactory.toast(this,R.string.net_error, "error");
        }
    }
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int errorCode) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int errorCode) {

    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Taps toggle the marker's info window; returning false leaves the map's own marker-click
     * handling in place.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
        return false;
    }





    /**
     * Clickability is decided by comparing with the placeholder set in initBase; on the list path
     * businessTel is "" so the button stays clickable, though it is hidden.
     */
    private void initListen() {
        if("暂无电话".equals(businessTel)){
            Log.d(TAG, "没有电话号码");
            phoneBtn.setClickable(false);
        }else{
            phoneBtn.setClickable(true);
        }
    }
    /**
     * Reached only from views whose annotation names btnClick; views are told apart by identity,
     * and the title view has no branch so its taps do nothing.
     */
    public void  btnClick(View v){
        if(v==backBtn){
            BaseApp.exitActivity(TAG);
        }else if(v==startBtn){
            Log.d(TAG, "跳转到导航页面-------");
            try {
                String geoString=null;
                if(dataFromMap){
                    // Dividing by 1E6 yields a double whose decimal text goes into a geo URI of
                    // the form "geo:0,0?q=lat,lon(name)", which map apps read as a labelled search
                    // point.
                    String LatString=new StringBuilder().append(poiBusinessLat/1E6).toString();
                    String LonString=new StringBuilder().append(poiBusinessLon/1E6).toString();
                    geoString="geo:0,0?q="+LatString+","+LonString+"("+businessName+")";

                }else{
                  geoString="geo:0,0?q="+businessLat+","+businessLon+"("+businessName+")";
                }
                intent=new Intent(Intent.ACTION_VIEW);
                Log.d(TAG, "geo is :"+geoString);
                Uri uri=Uri.parse(geoString);
                intent.setData(uri);
                // When no installed app handles the geo URI, startActivity throws
                // ActivityNotFoundException, which is caught to show a toast instead of crashing.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
               ToastFactory.toast(ShopNav.this, "你没有安装地图类软件（百度地图，谷歌地图...)","info",false);
            }
        }else if(v==phoneBtn){
            if(!StringUtil.empty(businessTel)){
                // IntentFactory builds the intent that opens the dialer with the stored number.
                Intent it=IntentFactory.getDialIntent(businessTel+"");
                startActivity(it);
            }
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BaseApp.exitActivity is called on the key press, and the event still passes on to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity(TAG);
        }
        return super.onKeyDown(keyCode, event);
    }
    private void initView() {
        // getDeclaredFields covers only fields declared on ShopNav itself, so annotated fields in
        // a superclass would not be injected.
        Field[] fields = this.getClass().getDeclaredFields();
        if (fields != null && fields.length > 0) {
            for (Field field : fields) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    int viewId = viewInject.id();
                    try {
                        field.setAccessible(true);
                        // findViewById works only after setContentView, which onCreate calls
                        // first; a failure on one field is caught so the remaining fields are
                        // still injected.
                        field.set(this, this.findViewById(viewId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //获取注解配置的点击方法
                    String clickMethod = viewInject.click();
                    if (!TextUtils.isEmpty(clickMethod)) {
                        setViewClickListener(field, clickMethod);
                    }
                }
            }
        }
    }

    //为view设置点击监听
    private void setViewClickListener(Field field, String methodName) {
        try {
            Object obj;
            // Reads back the value just injected; a null or non-View value fails the instanceof
            // test and gets no listener.
            obj = field.get(this);
            //obj为View的子类才能设置点击监听
            if (obj instanceof View)
                ((View) obj).setOnClickListener(new EventListener(this).click(methodName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

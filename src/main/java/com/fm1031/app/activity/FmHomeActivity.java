/*
 * Drives the home tab: a small traffic map, shortcut buttons, a list of recommended items loaded
 * from the server, and a plus menu for reporting road conditions, asking questions or scanning
 * codes. Location replies from the app-wide location service arrive in mHandler. They either move
 * the map's my-location layer or, for REQUEST_ADDROAD, start an asynchronous reverse geocode. The
 * geocode callback turns the nearest crossroad into text and may open AddRoad. The flags
 * isUploadLocation and isManualLocationRequest decide what that callback does, and the MapView
 * must get every activity lifecycle call in step.
 */
package com.fm1031.app.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.road.Crossroad;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.faq.PubQuestion;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.rout.AddRoad;
import com.fm1031.app.rout.MyLocationService;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.shop.ShopDetail;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.map.AMapUtil;
import com.fm1031.app.v3.discover.DiscoverMore;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.v3.discover.activity.RadioActivityList;
import com.fm1031.app.v3.discover.shake.ShakeActivity;
import com.fm1031.app.v3.discover.shake.ShakeCheats;
import com.fm1031.app.v3.my.MipcaActivityCapture;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.web.RecommendDetailWeb;
import com.fm1031.app.widget.BadgeView;
import com.fm1031.app.widget.LinearListView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.RightNavPopupMenu;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 主页
 *
 */
public class FmHomeActivity extends MyActivity implements View.OnTouchListener, View.OnClickListener, AMap.OnMapClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener {
	public static final String TAG = "FmHomeActivity";
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Message code that responseListener posts when no recommendations arrive; mHandler answers it
	 * with changeLayout.
	 */
	public static final int CHANGE_LAYOUT = 101;
	/**
	 * Positions in the right popup menu; they must match the order of the titles resource array
	 * and the icons array built in rightBtnClick.
	 */
	private static final int PM_PUB_ROAD = 0;
	private static final int PM_PUB_QUESTION = 1;
	private static final int PM_VCODE = 2;

	private TextView actionOneTv;
	private LinearLayout illegalCheckBtn;
	private LinearLayout fmActsBtn;
	private LinearLayout shakeBtn;
	private LinearLayout moreBtn;

	private ImageView leftAvatarIv;

	private TextView leftAvatarTagBv;
	private BadgeView shakeTagBv;
	private BadgeView activityTagBv;
	private TextView radioActTv;
	private TextView shakeTv;

	private BaseAdapter mAdapter;
	private RightNavPopupMenu rightNavPopupMenu;

	private LinearListView suggestGoodsLv;
	/**
	 * Backing list for SuggestGoodAdapter and the item-click handler; responseListener appends to
	 * it and nothing in this class removes entries.
	 */
	private List<SuggestGoodModel> suggestInfos = new LinkedList<SuggestGoodModel>();
	/**
	 * Set by the road-report menu item; onRegeocodeSearched opens AddRoad only while this is true
	 * and then resets it.
	 */
	private boolean isUploadLocation = false;
	/**
	 * Set true by requestLocationWithDialog and cleared by the REQUEST_ADDROAD branch of mHandler
	 * before geocoding; onRegeocodeSearched shows the position toast only if it is still true,
	 * then clears it.
	 */
	private boolean isManualLocationRequest = true;
	private RelativeLayout suggestGoodsContainerLl;

	private GeocodeSearch geocoderSearch;
	private LoadingDialog getPositionDialog;
	
	private View roadV;
	private MapView mapView;

	private RedHint redHint;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options for the brand logo drawn in the avatar slot in onResume.
	 */
	private DisplayImageOptions option = ImageDisplayOptionFactory.getInstance(1);
	
	//AMap 相关
	private com.amap.api.maps.LocationSource.OnLocationChangedListener mListener;
	public CameraPosition mPostionCamera;
	public AMap aMap;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_home_v);
		// initMap calls mapView.onCreate, and only initUi assigns mapView, so initUi must already
		// have run by this point.
		initMap(savedInstanceState);
	}

	/**
	 * Binds all views and builds the loading dialog; initRedMark comes last because its badges
	 * attach to shakeTv and radioActTv, which must be bound first.
	 */
	public void initUi() {
		super.initUi();
		leftAvatarTagBv = (TextView) findViewById(R.id.left_avatar_tag_tv);
		leftAvatarIv = (ImageView) findViewById(R.id.nav_left_avatar_iv);

		actionOneTv = (TextView) findViewById(R.id.action_one_tv);
		illegalCheckBtn = (LinearLayout) findViewById(R.id.fhv_illegal_ll);
		fmActsBtn = (LinearLayout) findViewById(R.id.fhv_act_ll);
		radioActTv = (TextView) findViewById(R.id.radio_act_tv);

		shakeBtn = (LinearLayout) findViewById(R.id.fhv_shake_ll);
		shakeTv = (TextView) findViewById(R.id.shake_tv);
		moreBtn = (LinearLayout) findViewById(R.id.fhv_more_ll);
		suggestGoodsContainerLl = (RelativeLayout) findViewById(R.id.fhv_suggest_v_rl);
		suggestGoodsLv = (LinearListView) findViewById(R.id.fhv_suggest_apps_lv);
		roadV = findViewById(R.id.fhv_road_v);
		mapView = (MapView)findViewById(R.id.fhv_comment_map);
		getPositionDialog = new LoadingDialog(this);
		initRedMark();
	}

	public void initListener() {
		super.initListener();
		// The geocoder is created once here; its results come back through onRegeocodeSearched.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		leftAvatarIv.setOnClickListener(this);
		illegalCheckBtn.setOnClickListener(this);
		fmActsBtn.setOnClickListener(this);
		shakeBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);

		// Chooses the target screen from the item's type: 1 product detail with the id as a string
		// extra, 2 radio activity, 3 shake cheats, 4 shop detail, 5 web page with share data; any
		// other type returns without starting anything.
		suggestGoodsLv.setOnItemClickListener(new LinearListView.OnItemClickListener() {
			public void onItemClick(LinearListView parent, View view, int position, long id) {
				SuggestGoodModel sgm = suggestInfos.get(position);
				int orderId = sgm.id;
				String orderType = sgm.type;
				Intent intent = new Intent();
				if (1 == StringUtil.toInt(orderType)) {
					intent.putExtra("suggestId", orderId + "");
					intent.setClass(FmHomeActivity.this, ProductDetailsActivity.class);
				} else if (2 == StringUtil.toInt(orderType)) {
					intent.putExtra("id", orderId);
					intent.setClass(FmHomeActivity.this, RadioActivityDetail.class);
				} else if (3 == StringUtil.toInt(orderType)) {
					intent.putExtra("id", orderId);
					intent.setClass(FmHomeActivity.this, ShakeCheats.class);
				} else if (4 == StringUtil.toInt(orderType)) {
					intent.putExtra("id", orderId);
					intent.setClass(FmHomeActivity.this, ShopDetail.class);
				} else if (5 == StringUtil.toInt(orderType)) {
					intent.setClass(FmHomeActivity.this, RecommendDetailWeb.class);
					intent.putExtra("cur_url", sgm.url);
					if (!StringUtil.empty(sgm.title)) {
						intent.putExtra("title", sgm.title);
					}
					// For type 5 the share URL is shareUrl plus the item id and current user id as
					// parameters. shareStr is the title followed by that URL, and an image URL is
					// set only when the item has a picture.
					ShareModel shareModel = new ShareModel();
					shareModel.title = sgm.title;
					HashMap<String, String> urlParams = AHttpParams.getInstance();
					urlParams.put("id", sgm.id + "");
					urlParams.put("uid", MobileUser.getInstance().id + "");
					shareModel.url = UrlProduce.getUrl(sgm.shareUrl, urlParams);
					shareModel.content = shareModel.title;
					if (!StringUtil.empty(sgm.pic)) {
						shareModel.imgUrl = "http://media.radio-app.example/get.php?id=" + sgm.pic;
					}
					shareModel.shareStr = shareModel.content + shareModel.url;
					shareModel.type = ShareHelper.ShareType.SHARE_URL;
					intent.putExtra("shareModel", shareModel);

				} else {
					return;
				}
				startActivity(intent);
			}
		});

	}

	/**
	 * Hides the left nav button, shows the plus icon on the right and starts the first
	 * recommendation load.
	 */
	public void initData() {
		navLeftBtn.setVisibility(View.GONE);
		navRightBtn.setText(R.string.ic_plus);
		navTitleTv.setText(R.string.main_title);
		initListView();
	}

	/**
	 * 初始化地图
	 * @param savedInstanceState
	 * @return void
	 */
	public void initMap(Bundle savedInstanceState) {
		// mapView.onCreate must run before getMap, or the map is not ready to hand out.
		mapView.onCreate(savedInstanceState);// 必须要写
		// aMap is fetched only once; setUpMap runs only when AMapUtil.checkReady accepts the map.
		if (aMap == null) {
			aMap = mapView.getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}
	}

	public void initListView() {
		mAdapter = new SuggestGoodAdapter();
		suggestGoodsLv.setAdapter(mAdapter);
		// The page argument is only logged by getSuggegstData; the request always asks for page 1.
		getSuggegstData(1);
	}

	/**
	 * Makes the map display-only, with gestures and zoom controls off, so a tap goes to onMapClick
	 * and opens Rout. Registering this class as LocationSource and then enabling my-location is
	 * what makes AMap call activate and supply mListener. The camera starts at zoom level 15 with
	 * traffic shown.
	 */
	private void setUpMap() {
		Log.e(TAG, "----------初始化地图-------");
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setAllGesturesEnabled(false);
		aMap.setTrafficEnabled(true);
		aMap.setOnMapClickListener(this);
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	protected void onResume() {

		super.onResume();
		// The brand logo is shown only for a logged-in user with a non-empty logo name; otherwise
		// the default car image is used.
		if (UserUtil.isUserLogin() && !StringUtil.empty(mobileUser.Brand_logo_name)) {
			imageLoader.displayImage(ImageHelper.getThumbImageUrl(mobileUser.Brand_logo_name), leftAvatarIv, option);
		} else {
			leftAvatarIv.setImageResource(R.drawable.default_car);// 设置默认头像或者logo；
		}

		// Badges are re-read on each resume, so hints cleared on other screens disappear when the
		// user comes back.
		redHint = RedHint.getInstance();

		markMyRedHint();
		markActivityRedHint();
		markShakeRedHint();
		((MainActivity) getParent()).initReadHint();
		
		// Each resume asks the location service to reply to mHandler with REQUEST_LOCATION, which
		// moves the map's location dot.
		BaseApp.mApp.requestLocation(mHandler, MyLocationService.REQUEST_LOCATION);
		mapView.onResume();

	}

	private void initRedMark() {
		// Both red dots are 6 dp squares, converted to pixels for the current screen density.
		int red_dot_size = ScreenUtil.dip2px(this, 6);
		// 提醒设置：红点初始化
		shakeTagBv = new BadgeView(this, shakeTv);
		shakeTagBv.setWidth(red_dot_size);
		shakeTagBv.setHeight(red_dot_size);
		shakeTagBv.setBadgePosition(2);

		activityTagBv = new BadgeView(this, radioActTv);
		activityTagBv.setWidth(red_dot_size);
		activityTagBv.setHeight(red_dot_size);
		activityTagBv.setBadgePosition(2);

	}

	/**
	 * The avatar hint is a plain TextView toggled between visible and gone, not a BadgeView like
	 * the other two.
	 */
	private void markMyRedHint() {
		if (redHint.isMyShow()) {
			leftAvatarTagBv.setVisibility(View.VISIBLE);
		} else {
			leftAvatarTagBv.setVisibility(View.GONE);
		}
	}

	private void markActivityRedHint() {
		if (redHint.isActivityShow) {
			activityTagBv.show();
		} else {
			activityTagBv.hide();
		}
	}

	private void markShakeRedHint() {
		if (redHint.isShakeGoodsShow) {
			shakeTagBv.show();
		} else {
			shakeTagBv.hide();
		}
	}

	/**
	 * Receives the location service replies, because requestLocation is given this handler, and
	 * the CHANGE_LAYOUT message from responseListener. REQUEST_LOCATION and DEFAULT_LOCATION both
	 * push the last known location into the map, skipping it when the map has not activated or no
	 * fix exists.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGE_LAYOUT) {
				changeLayout();
			} else if (msg.what == MyLocationService.REQUEST_LOCATION) {
				if (mListener != null && BaseApp.mApp.getLastLocation() != null) {
					mListener.onLocationChanged(BaseApp.mApp.getLastLocation());
				}
			} else if (msg.what == MyLocationService.REQUEST_ADDROAD) {
				isManualLocationRequest = false;
				startGeocode();
			} else if (msg.what == MyLocationService.DEFAULT_LOCATION) {
				if (mListener != null && BaseApp.mApp.getLastLocation() != null) {
					mListener.onLocationChanged(BaseApp.mApp.getLastLocation());
				}
			} else if (msg.what == MyLocationService.LOCATION_FAILED) {
				// A failure toast appears only while the positioning dialog is showing, so only
				// dialog-driven requests report failure.
				if (getPositionDialog != null && getPositionDialog.isShowing()) {
					getPositionDialog.dismiss();
					ToastFactory.toast(FmHomeActivity.this, "定位失败", "error");
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		Log.i(TAG, "------onClick------");
		Intent intent;
		// The avatar opens the drawer in the parent MainActivity, and only for a logged-in user.
		if (v == leftAvatarIv) {
			if (UserUtil.isUserLogin(this)) {
				((MainActivity) getParent()).openDragLayout();
			}
		} else if (v == illegalCheckBtn) {
			// Three cities get a violation-query web page opened with from set to 4. Every other
			// city goes through userLimitVertify before opening MyIllegalInfo.
			if (BaseApp.city == AppConfig.CityName.SJZ || BaseApp.city == AppConfig.CityName.NAN_NING || BaseApp.city == AppConfig.CityName.WU_HAN) {
				intent = new Intent(this, AdWebDetail.class);
				intent.putExtra("title", "违章查询");
				if (BaseApp.city == AppConfig.CityName.SJZ) {
					intent.putExtra("cur_url", "http://m.hbgajg.com/");
				} else if (BaseApp.city == AppConfig.CityName.NAN_NING || BaseApp.city == AppConfig.CityName.WU_HAN) {
					intent.putExtra("cur_url", "http://m.weizhang8.cn/");
				}
				intent.putExtra("from", 4);
				startActivity(intent);
			} else if (UserUtil.userLimitVertify(this)) {
				intent = new Intent(this, MyIllegalInfo.class);
				startActivity(intent);
			}
		} else if (v == fmActsBtn) {
			
			intent = new Intent(this, RadioActivityList.class);
			startActivity(intent);
		} else if (v == shakeBtn) {
			// Shake requires a logged-in user; otherwise nothing starts here.
			if (UserUtil.isUserLogin(this)) {
				intent = new Intent(this, ShakeActivity.class);
				startActivity(intent);
			}
		} else if (v == moreBtn) {
			intent = new Intent(this, DiscoverMore.class);
			startActivity(intent);
		}
	}

	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);

		// The popup is built on first use and reused afterwards. The loop indexes icons by the
		// number of titles, so the resource array may hold at most three entries.
		if (rightNavPopupMenu == null) {
			String[] from = { "title", "icon_res_id" };
			int[] to = {R.id.slit_title_tv, R.id.slit_icon_iv };

			String[] titles = getResources().getStringArray(R.array.fm_right_menu_titles);
			int[] icons = { R.drawable.fm_pw_road_icon, R.drawable.fm_pw_star_icon, R.drawable.fm_pw_vcode_icon };
			List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
			for (int i = 0; i < titles.length; i++) {
				Map<String, Object> m = new HashMap<String, Object>();
				m.put("title", titles[i]);
				m.put("icon_res_id", icons[i]);
				list.add(m);
			}
			SimpleAdapter sAdapter = new SimpleAdapter(this, list, R.layout.simple_list_item_two, from, to);
			rightNavPopupMenu = new RightNavPopupMenu(this, navRightBtn, sAdapter);
			rightNavPopupMenu.setOnPopupItemClickListener(new RightNavPopupMenu.OnPopupItemClickListener() {

				@Override
				public void onItemClick(int position) {
					Log.i(TAG, "onItemClick:" + position);
					rightNavPopupMenu.dismiss();
					Intent it;
					switch (position) {
					case PM_PUB_ROAD:
						// Starts the road-report chain: location request with dialog,
						// REQUEST_ADDROAD reply, startGeocode, then onRegeocodeSearched opening
						// AddRoad.
						isUploadLocation = true;
						requestLocationWithDialog();
						break;
					case PM_PUB_QUESTION:
						it = new Intent(FmHomeActivity.this, PubQuestion.class);
						startActivity(it);

						break;
					case PM_VCODE:
						it = new Intent(FmHomeActivity.this, MipcaActivityCapture.class);
						startActivity(it);
						break;
					// Any position beyond the three known items falls back to the question screen.
					default:
						it = new Intent(FmHomeActivity.this, PubQuestion.class);
						startActivity(it);
					}

				}
			});
		}
		rightNavPopupMenu.show();
	}

	private void changeCamera(CameraUpdate update) {
		changeCamera(update, null);
	}

	private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
		// Animates the camera over 1000 milliseconds; callback may be null.
		aMap.animateCamera(update, 1000, callback);
	}

	// 地图被点击的回调
	@Override
	public void onMapClick(LatLng arg0) {
		// With gestures disabled, a tap on the map acts as a button that opens the full route
		// screen.
		toMap();
	}

	private void toMap() {
		Intent intent = new Intent(this, Rout.class);
		startActivity(intent);
	}

	/** suggest 数据 */

	protected void getSuggegstData(int next) {
		Log.e(TAG, "当前页码：" + next);
		// The request always carries page "1", whatever value next has.
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("page", "1");
		Log.d(TAG, " 获取摇一摇奖品列表参数:" + params.toString());

		NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>> request = new NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>>(1, "http://api.radio-app.example:81/v32/Index/Recommend", new TypeToken<JsonHolder<ArrayList<SuggestGoodModel>>>() {
		}, responseListener(), errorListener, params);
		// Caching is off so each load fetches fresh data; tag 1001 identifies the request in the
		// shared queue.
		request.setShouldCache(false);
		request.setTag(1001);
		AHttp.getRequestQueue().add(request);
	}

	private Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>> responseListener() {
		return new Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>>() {
			@Override
			public void onResponse(JsonHolder<ArrayList<SuggestGoodModel>> response) {
				Log.i(TAG, String.valueOf(response));
				// Non-empty data is appended and the list redrawn. A null holder, null data or an
				// empty list instead posts CHANGE_LAYOUT, which hides the list area.
				if (response != null && response.data != null && response.data.size() != 0) {
					suggestInfos.addAll(response.data);
					mAdapter.notifyDataSetChanged();
				} else {
					mHandler.sendEmptyMessage(CHANGE_LAYOUT);
				}
			}
		};
	}

	/**
	 * Uses the view-holder pattern; getItem returns the position rather than the model, and
	 * callers read suggestInfos directly.
	 */
	class SuggestGoodAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.suggest_good_item_v, parent, false);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.imageCover = (ImageView) view.findViewById(R.id.cover_iv);
				itemHolder.txtTitle = (TextView) view.findViewById(R.id.title_tv);
				itemHolder.leftTagTv = (TextView) view.findViewById(R.id.left_tag_tv);
				itemHolder.arg1Tv = (TextView) view.findViewById(R.id.arg1_tv);
				itemHolder.arg2Tv = (TextView) view.findViewById(R.id.arg2_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			SuggestGoodModel sgm = suggestInfos.get(position);
			if (sgm != null) {
				itemHolder.txtTitle.setText(sgm.title);
				// The red color and text are reset on every bind because rows are recycled from
				// other items.
				itemHolder.arg1Tv.setTextColor(getResources().getColor(R.color.v3_font_red));
				itemHolder.arg1Tv.setText(sgm.arg1);
				// Type 1 shows prices: arg1 as the member price and arg2 as the regular price,
				// both prefixed with the yuan sign. Types 2 to 5 show a source label and hide both
				// price fields.
				if (1 == StringUtil.toInt(sgm.type)) {
					itemHolder.arg1Tv.setText("￥" + sgm.arg1);
					itemHolder.leftTagTv.setText("车友价:");
					itemHolder.arg2Tv.setText("￥" + sgm.arg2);
				} else if (2 == StringUtil.toInt(sgm.type)) {
					itemHolder.leftTagTv.setText("来源：电台活动");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				} else if (3 == StringUtil.toInt(sgm.type)) {
					itemHolder.leftTagTv.setText("来源：摇一摇");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				} else if (4 == StringUtil.toInt(sgm.type)) {
					itemHolder.leftTagTv.setText("来源：特约商户");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				} else if (5 == StringUtil.toInt(sgm.type)) {
					itemHolder.leftTagTv.setText("来源：精彩推荐");
					itemHolder.arg1Tv.setVisibility(View.GONE);
					itemHolder.arg2Tv.setVisibility(View.GONE);
				}
				// A non-empty arg2 is drawn struck through; for example, a type 1 item with arg2
				// "99" shows "¥99" crossed out.
				if (!TextUtils.isEmpty(itemHolder.arg2Tv.getText())) {
					itemHolder.arg2Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				}
				// The cover image loads only when the item has a picture id, using the fade-in
				// listener.
				if (!StringUtil.empty(sgm.pic)) {
					imageLoader.displayImage(ImageHelper.getThumbImageUrl(sgm.pic), itemHolder.imageCover, options, animateFirstListener);
				}
			}
			return view;
		}

		class ViewHolder {
			ImageView imageCover;
			TextView txtTitle;
			TextView leftTagTv;
			TextView arg1Tv;
			TextView arg2Tv;
		}

		public long getItemId(int position) {
			return position;
		}

		public Object getItem(int position) {
			return position;
		}

		public int getCount() {
			return suggestInfos.size();
		}

	}

	private void changeLayout() {
		// Enlarges the map strip by half, e.g. 200 px becomes 300 px, to fill the space of the
		// hidden list; each CHANGE_LAYOUT multiplies the height again.
		roadV.getLayoutParams().height = (int) (roadV.getLayoutParams().height * 1.5);
		suggestGoodsContainerLl.setVisibility(View.GONE);
	}
	
	public void startGeocode() {
		Log.i(TAG, "-----startGeocode----");
		// Reverse-geocodes the coordinates stored by LocationUtil within a 200 metre radius; the
		// answer arrives asynchronously in onRegeocodeSearched.
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);

		geocoderSearch.getFromLocationAsyn(query);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards to BaseApp.mApp.parseLocation, then pauses the map so it stops rendering in the
		// background.
		BaseApp.mApp.parseLocation();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map is destroyed before the activity so its resources are released while the view
		// still exists.
		mapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * 判断是否为双击
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 判断是否为双击
			result = true;
			ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i(TAG, "-----onTouch----");
		if (v == mapView) {

		}
		return false;
	}

	/**
	 * Shows the dialog before requesting a fix. The dialog is dismissed either on LOCATION_FAILED
	 * or in onRegeocodeSearched while isUploadLocation is set.
	 */
	public void requestLocationWithDialog() {
		Log.d(TAG, "-----------上传定位-------------");
		getPositionDialog.setLoadText("正在定位");
		getPositionDialog.show();
		isManualLocationRequest = true;
		BaseApp.mApp.requestLocation(mHandler, MyLocationService.REQUEST_ADDROAD);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.i(TAG, "-----onRegeocodeSearched----rCode:"+rCode);
		// Only rCode 0 is handled; other codes and a missing formatted address produce no action,
		// toast or dialog dismissal.
		if (rCode == 0) {
			Log.i(TAG, "----00000----");
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				StringBuilder sb = new StringBuilder();
				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					// Only the first crossroad is used, giving text such as "A和B". The crossing
					// suffix is added only when sb has more than one character, which happens only
					// after a crossroad was appended.
					if (regeocodeAddress.getCrossroads().size() > 0) {
						Iterator<Crossroad> iterator = result.getRegeocodeAddress().getCrossroads().iterator();
						Crossroad corss;
						if (iterator.hasNext()) {
							corss = iterator.next();
							sb.append(corss.getFirstRoadName());
							sb.append("和");
							sb.append(corss.getSecondRoadName());
						}
					} 
					if (sb.length() > 1) {
						sb.append("路口");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i(TAG, "----11111----");
				if (isUploadLocation) {
					if (getPositionDialog != null) {
						getPositionDialog.dismiss();
					}
					Intent intent = new Intent(this, AddRoad.class);
					// The prefilled content is passed only when the crossroad text is not empty;
					// otherwise AddRoad opens without it.
					if (!StringUtil.emptyAll(sb.toString())) {
						intent.putExtra("ready_content", sb.toString());
					}
					startActivity(intent);
					isUploadLocation = false;
				}
				if (isManualLocationRequest) {
					isManualLocationRequest = false;
					if (!StringUtil.empty(sb.toString())) {
						String curPostionStr = "当前位置:" + sb.toString();
						Toast.makeText(this, curPostionStr, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	@Override
	public void activate(com.amap.api.maps.LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
	}

	@Override
	public void deactivate() {
		// Called when AMap stops the location layer; it forwards to BaseApp.mApp.parseLocation, as
		// onPause does.
		BaseApp.mApp.parseLocation();
	}

}

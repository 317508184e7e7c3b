/*
 * Shows a service screen with a scrolling ad banner and a row of shortcut tiles above a paged list
 * of nearby businesses, built on the list-activity base class. initUi builds the header before
 * super.initUi so that initCurHeadView can return it. onResume and onPause use adViewPager, so
 * initUi must already have run. Each loadData call fetches one page keyed by mPage and the device
 * location, and the response listener clears the list only when that page was 1. The banner comes
 * from a separate request whose results replace serviceAds and rebuild the pager, and
 * pull-to-refresh repeats both requests.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.http.UrlProduce;
import com.telbefen.app.view.AutoScrollViewPager;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.vi.CirclePageIndicator;
import com.fm1031.app.AListActivity;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.activity.ProductDetailsActivity;
import com.fm1031.app.adapter.AutoViewPageAdapter;
import com.fm1031.app.adapter.ServiceBusinessShopAdapter;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ServiceBusinessInfoModel;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.util.ExitDoubleClick;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.ShareHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.v3.discover.DiscoverMore;
import com.fm1031.app.v3.discover.activity.RadioActivityDetail;
import com.fm1031.app.v3.discover.shake.ShakeActivity;
import com.fm1031.app.v3.discover.shake.ShakeCheats;
import com.fm1031.app.v3.my.MipcaActivityCapture;
import com.fm1031.app.v3.my.MyIllegalInfo;
import com.fm1031.app.web.BreakRulesWeb;
import com.fm1031.app.web.RecommendDetailWeb;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MerchantServer extends AListActivity implements View.OnClickListener {

	public static final String TAG = MerchantServer.class.getSimpleName();

	/**
	 * 头部元素
	 */
	private View headView;
	/**
	 * Header views are null until initHeadView runs; onClick tells the tiles apart by comparing
	 * the clicked view against these references.
	 */
	private AutoScrollViewPager adViewPager;
	private CirclePageIndicator adIndicator;
	private View washCarV, upkeepV, carServiceV, illegalV, shakeV, moreV;
	
	/**
	 * The adapter wraps this same list object, so clear, addAll and notifyDataSetChanged are what
	 * update the visible rows.
	 */
	private List<ServiceBusinessInfoModel> serviceBusinessInfo = new LinkedList<ServiceBusinessInfoModel>();
	/**
	 * Only replaced by a non-empty ad response, so a failed or empty fetch leaves the banner built
	 * from the previous ads.
	 */
	private List<SuggestGoodModel> serviceAds = new LinkedList<SuggestGoodModel>();
	private AutoViewPageAdapter autoViewPageAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopAutoScroll in onPause, so the banner scrolls only while the screen is in
		// the foreground.
		adViewPager.startAutoScroll();
	}
	
	@Override
	public void initUi() {
		initHeadView();
		// headView must exist before the base class setup, because initCurHeadView just returns
		// this field and would hand back null otherwise.
		super.initUi();
		// 50 dp is converted to pixels for the current density and used as bottom padding only;
		// top and sides stay zero.
		mListView.setPadding(0, 0, 0, ScreenUtil.dip2px(this, 50.0F));
	}

	private void initHeadView() {
		headView = getLayoutInflater().inflate(R.layout.tab_service_head_v,
				null);
		adViewPager = (AutoScrollViewPager) headView.findViewById(R.id.viewpager);
		adIndicator = (CirclePageIndicator) headView.findViewById(R.id.page_indicator);
		washCarV = headView.findViewById(R.id.wash_v);
		illegalV = headView.findViewById(R.id.illegal_v);
		shakeV = headView.findViewById(R.id.shake_v);
		moreV = headView.findViewById(R.id.more_v);
		upkeepV = headView.findViewById(R.id.upkeep_v);
		carServiceV = headView.findViewById(R.id.service_v);

	}

	@Override
	public void initData() {
		super.initData();
		navRightBtn.setText(R.string.ic_qcode);
		navTitleTv.setText("服务");
		navLeftBtn.setVisibility(View.GONE);
		getTopAdsData();
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Intent it = new Intent(this,MipcaActivityCapture.class);
		startActivity(it);
	}
	
	@Override
	protected void setCurAdapter() {
		// The adapter shares serviceBusinessInfo rather than copying it, so responses add rows by
		// changing that list in place.
		mAdapter = new ServiceBusinessShopAdapter(this, serviceBusinessInfo);
		((ServiceBusinessShopAdapter) mAdapter).setImageLoadOption(ImageDisplayOptionFactory
				.getInstance(2));
	}

	@Override
	protected View initCurHeadView() {
		return headView;
	}

	@Override
	protected void loadData(int next) {
		// Turns on the spinner only for page 1 and only if it is not already on, so a
		// pull-to-refresh already in progress is left alone.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		// Page number and coordinates are all sent as strings; the coordinates come from
		// LocationUtil at request time.
		params.put("page", mPage + "");
		params.put("longitude", LocationUtil.getLongitude(this) + "");
		params.put("latitude", LocationUtil.getLatitude(this) + "");
		Log.d(TAG, " 列表参数:" + params.toString());
		// responseListener() is called while the request is built, so the listener sees mPage as
		// it was when this page was requested.
		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<ServiceBusinessInfoModel>>>(
				1,
				"http://api.carservice.example:81/v32/Service/Business",
				new TypeToken<JsonHolder<ArrayList<ServiceBusinessInfoModel>>>() {
				}, responseListener(), errorListener, params);
		getDataResponse.setShouldCache(false);
		// The ad request uses the same tag 1001, so anything that filters the queue by this tag
		// matches both requests.
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	public void initGetDate() {

	}

	private Response.Listener<JsonHolder<ArrayList<ServiceBusinessInfoModel>>> responseListener() {
		// Captured before the request is sent because onResponse increments mPage; testing mPage
		// inside the callback would no longer show whether this was the first page.
		final boolean isRefreshFromTop = (1 == mPage);
		return new Response.Listener<JsonHolder<ArrayList<ServiceBusinessInfoModel>>>() {

			@Override
			public void onResponse(
					JsonHolder<ArrayList<ServiceBusinessInfoModel>> response) {
				if (isRefreshFromTop) {
					serviceBusinessInfo.clear();
					mSwipeLayout.setRefreshing(false);
                }
				Log.i(TAG, "" + response);
				// The page counter advances on every response, including an empty one.
				mPage ++;
				// Worked cases: 12 items appends and sets Idle so another page can load; 7 items
				// appends and sets TheEnd; null or empty data sets TheEnd and appends nothing.
				if (null == response || null == response.data ||  0 == response.data.size()) {
					mListView.setState(LoadingFooter.State.TheEnd);
				} else {
					serviceBusinessInfo.addAll(response.data);
					// a page shorter than 12 items is the last one
					if (response.data.size() < 12) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void initListener() {
		super.initListener();
		carServiceV.setOnClickListener(this);
		upkeepV.setOnClickListener(this);
		moreV.setOnClickListener(this);
		shakeV.setOnClickListener(this);
		illegalV.setOnClickListener(this);
		washCarV.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position 0 is the header view, so position 3 maps to serviceBusinessInfo
				// index 2.
				if (position < 1) {
					return;
				}
				Intent it = new Intent(MerchantServer.this, MerchantDetailsActivity.class);
				it.putExtra("businessId", serviceBusinessInfo.get(position-1).id);
				startActivity(it);
			}
		});
	}
	
	@Override
	public void onRefresh() {
		// Reloads the first page of businesses and fetches the banner ads again.
		loadFirst();
		getTopAdsData();
	}

	private void setTopView() {
		// With no ads, the existing pager and its adapter are kept unchanged.
		if (null == serviceAds || 0 >= serviceAds.size()) {
			return;
		}
		// Auto-scroll is stopped before the adapter is swapped and restarted at the end, once the
		// new pages are in place.
		adViewPager.stopAutoScroll();
		ArrayList<ImageInfoModel> adImages = new ArrayList<ImageInfoModel>();
		for (int i = 0; i < serviceAds.size(); i++) {
			SuggestGoodModel item = serviceAds.get(i);
			adImages.add(new ImageInfoModel(item.pic));
		}
		if (0 == adImages.size()) {
			adImages.add(new ImageInfoModel());
		}

		autoViewPageAdapter = new AutoViewPageAdapter(this, adImages);
		autoViewPageAdapter.setItemClick(onViewpageItemClickListener);
		adViewPager.setAdapter(autoViewPageAdapter);
		// The indicator is reset to page 0 and hidden when only one image exists, since a single
		// dot would carry no information.
		adIndicator.setViewPager(adViewPager, 0);
		if (adImages.size() < 2) {
			adIndicator.setVisibility(View.GONE);
		}
		adViewPager.startAutoScroll();
	}
	
	private AutoViewPageAdapter.OnViewpageItemClickListener onViewpageItemClickListener = new AutoViewPageAdapter.OnViewpageItemClickListener() {

		@Override
		public void onClick(View v, int position) {
			// An ad with id 0 has no target, so tapping it does nothing.
			if (null == serviceAds || serviceAds.size() < position || 0 == serviceAds.get(position).id) {
				return;
			}
			SuggestGoodModel sgm = serviceAds.get(position);
			int orderId = sgm.id;
			String orderType = sgm.type;
			Intent intent = new Intent();
			// Dispatches on the ad's type string. Type 1 opens product details and type 4 opens
			// merchant details, both with the id as a string. Types 2 and 3 open the radio and
			// shake pages with an int id. Type 5 opens a web page with a share model. Any other
			// value returns without starting an activity.
			if (1 == StringUtil.toInt(orderType)) {
				intent.putExtra("suggestId", orderId + "");
				intent.setClass(MerchantServer.this, ProductDetailsActivity.class);
			} else if (2 == StringUtil.toInt(orderType)) {// 跳转电台直播页面
				intent.putExtra("id", orderId);
				intent.setClass(MerchantServer.this, RadioActivityDetail.class);
			} else if (3 == StringUtil.toInt(orderType)) {// 跳转摇号小助手页面
				intent.putExtra("id", orderId);
				intent.setClass(MerchantServer.this, ShakeCheats.class);
			} else if (4 == StringUtil.toInt(orderType)) {// 跳转商户详情页面
				intent.putExtra("businessId", orderId + "");
				intent.setClass(MerchantServer.this, MerchantDetailsActivity.class);
			} else if (5 == StringUtil.toInt(orderType)) {
				intent.setClass(MerchantServer.this, RecommendDetailWeb.class);
				intent.putExtra("cur_url", sgm.url);
				if (!StringUtil.empty(sgm.title)) {
					intent.putExtra("title", sgm.title);
				}
				ShareModel shareModel = new ShareModel();
				shareModel.title = sgm.title;
				
				// The share link is the ad's shareUrl with the ad id and the current user's id
				// added as parameters.
				HashMap<String, String> urlParams = AHttpParams.getInstance();
				urlParams.put("id", sgm.id + "");
				urlParams.put("uid", MobileUser.getInstance().id + "");
				shareModel.url = UrlProduce.getUrl(sgm.shareUrl, urlParams);

				shareModel.content = shareModel.title;
				if (!StringUtil.empty(sgm.pic)) {
					// The share image is only set when the ad has a pic, and it is built from that
					// value.
					shareModel.imgUrl = "http://media.carservice.example/get.php?id=" + sgm.pic;
				}
				// shareStr is the title followed directly by the share URL, since content was set
				// to the title above.
				shareModel.shareStr = shareModel.content + shareModel.url;
				shareModel.type = ShareHelper.ShareType.SHARE_URL;
				intent.putExtra("shareModel", shareModel);
			} else {
				return;
			}
			startActivity(intent);
		}
	};
	@Override
	public void onClick(View v) {
		if (v == washCarV) {
			Intent intent = new Intent();
			intent.setClass(MerchantServer.this, MerchantWash.class);
			startActivity(intent);
		} else if (v == illegalV) {
			// In every city except JI_NAN the violation tile opens the web query page without a
			// login check. In JI_NAN it opens only when UserUtil reports a logged-in user.
			if (BaseApp.city != AppConfig.CityName.JI_NAN) {
				Intent intent = new Intent(this, BreakRulesWeb.class);
				intent.putExtra("title", "违章查询");
				intent.putExtra("from", 4);
				startActivity(intent);
			} else {
				if (UserUtil.isUserLogin(this)) {
					Intent intent = new Intent(this, MyIllegalInfo.class);
					startActivity(intent);
				}
			}
		} else if (v == shakeV) {
			// The shake tile likewise needs a logged-in user, otherwise nothing is started from
			// here.
			if (UserUtil.isUserLogin(this)) {
				Intent intent = new Intent(this, ShakeActivity.class);
				startActivity(intent);
			}
		} else if (v == moreV) {
			Intent intent = new Intent(this, DiscoverMore.class);
			startActivity(intent);
		}else if (v == upkeepV) {
			Intent intent = new Intent();
			intent.setClass(MerchantServer.this, MerchantMaintainActivity.class);
			startActivity(intent);
		}else if (v == carServiceV) {
			Intent intent = new Intent();
			intent.setClass(MerchantServer.this, MerchantFixActivity.class);
			startActivity(intent);
		}
	}
	protected void getTopAdsData() {
		HashMap<String, String> params = AHttpParams.getInstance();
		Log.d(TAG, " 获取服务页面广告参数:" + params.toString());
		NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>> request = new NewGsonRequest<JsonHolder<ArrayList<SuggestGoodModel>>>(
				1,
				"http://api.carservice.example:81/v32/Service/LongPic",
				new TypeToken<JsonHolder<ArrayList<SuggestGoodModel>>>() {
				},
				new Response.Listener<JsonHolder<ArrayList<SuggestGoodModel>>>() {
					@Override
					public void onResponse(
							JsonHolder<ArrayList<SuggestGoodModel>> response) {
						Log.i(TAG, "" + response);
						// An empty or missing ad list returns early, so the current banner stays
						// as it is.
						if (null == response || null == response.data ||  0 == response.data.size()) {
							return;
						}
						serviceAds.clear();
						serviceAds.addAll(response.data);
						setTopView();
					}
				}, null, params);
		request.setShouldCache(false);
		request.setTag(1001);
		AHttp.getRequestQueue().add(request);
	}
	
	@Override
	protected void onPause() {
		// Auto-scroll is stopped before super.onPause so the pager is not left running in the
		// background.
		adViewPager.stopAutoScroll();
		super.onPause();
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key-down is consumed and handed to ExitDoubleClick with 2500 and no callback,
		// so this screen never falls through to the default back handling. Key-ups and all other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
					ExitDoubleClick.getInstance(this).doDoubleClick(2500, null);
					return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

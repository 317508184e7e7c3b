/*
 * Lists shops for one tab of ShopHome's pager, loading them page by page from the API address that
 * the hosting ShopHome supplies. The tab position in index is set by newInstance and kept across
 * recreation through the saved state, and it picks the shop type sent with each request. Loading
 * starts from initUi when the fragment is already visible, or from setUserVisibleHint when it
 * becomes visible later. After that, loadData and its response listener share mPage and
 * shopDataList, which ShopListAdapter renders, and tapping a row opens ShopDetail with that shop's
 * id.
 */
package com.fm1031.app.shop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.view.LoadingFooter;
import com.telbefen.app.view.PageListView;
import com.fm1031.app.AListFragment;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.Shop;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ShopFragment extends AListFragment {
	public static final String TAG = "ShopFragment";

	private static final int PAGE_SIZE = 10;;

	private int index;

	/**
	 * The position is stored on the instance rather than in arguments, so onSaveInstanceState is
	 * what carries it across recreation.
	 */
	public static ShopFragment newInstance(int index) {
		ShopFragment sf = new ShopFragment();
		sf.index = index;
		return sf;
	}

	public ShopHome mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 取值
		if (savedInstanceState != null) {
			index = savedInstanceState.getInt("index");
		}

		Log.i(TAG, "onCreate-position:" + index);

		if (mContext == null) {
			// The host activity must be a ShopHome, because loadData calls its getShopApi and the
			// adapter inflates rows with its inflater.
			mContext = (ShopHome) getActivity();
		}
	}

	/**
	 * 保存数据
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("index", index);
		super.onSaveInstanceState(outState);
	}

	private String skinPkgName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.e(TAG, "onCreateView-position:" + index);

		skinPkgName = BaseApp.mApp.themePackageName;

		// 引入布局
		View view = inflater.inflate(R.layout.v3_list_fg_usual_v, null);

		// 换肤配置
		if (!StringUtil.empty(skinPkgName)) {
			// The skin background is applied only when a theme package is named and that package
			// is not this app's own.
			if (!getActivity().getPackageName().equals(skinPkgName)) {
				view.setBackgroundColor(ReflectionUtil.color(getActivity(),
						skinPkgName, "v3_main_bg"));
			}
		}

		initUi(view);

		return view;
	}

	@Override
	protected void setCurAdapter() {
		mAdapter = new ShopListAdapter();
	}

	@Override
	protected void setPreLoadNum() {
		PRE_AUOT_LOAD_NUM = 3;
	}

	@Override
	public void initUi(View view) {

		super.initUi(view);

		if (getUserVisibleHint()) {
			initData();
		}

	}

	@Override
	public void initListView() {
		setCurAdapter();
		setPreLoadNum();
		// The header is added before initData attaches the adapter, and onItemClick subtracts the
		// header count to turn list positions into shopDataList indexes.
		mListView.addHeaderView(initCurHeadView());
	}

	/**
	 * Attaching the adapter here is the marker that setUserVisibleHint checks, so this setup and
	 * the first load run once per view.
	 */
	private void initData() {

		mListView.setAdapter(mAdapter);
		mListView.setLoadNextListener(new PageListView.OnLoadNextListener() {
			@Override
			public void onLoadNext() {
				loadNext();
			}
		});
		mListView.setPreNum(PRE_AUOT_LOAD_NUM);

		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setColorScheme(R.color.telbefen_pcolor_one,
				R.color.telbefen_pcolor_two, R.color.telbefen_pcolor_three,
				R.color.telbefen_pcolor_foure);

		loadFirst();
		initListener();
	}

	// ---------------加载数据设置部分-----------------

	public class ShopListAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		@Override
		public int getCount() {
			return shopDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return shopDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder itemHolder;

			if (convertView == null) {

				convertView = mContext.getLayoutInflater().inflate(
						R.layout.shop_list_item, null);

				itemHolder = new ViewHolder();

				convertView.setTag(itemHolder);
				itemHolder.nameTv = (TextView) convertView
						.findViewById(R.id.sli_name_tv);
				itemHolder.addressTv = (TextView) convertView
						.findViewById(R.id.sli_address_tv);
				itemHolder.distanceTv = (TextView) convertView
						.findViewById(R.id.sli_distance_tv);
				itemHolder.faceIv = (ImageView) convertView
						.findViewById(R.id.sli_thum_iv);
				itemHolder.markIv = (ImageView) convertView
						.findViewById(R.id.sli_mark_iv);

				// Theme colours are applied only when a row view is first inflated; recycled rows
				// keep the colours they already have.
				if (BaseApp.mApp.isOtherTheme) {
					convertView.setBackgroundDrawable(ReflectionUtil
							.drawable(mContext, skinPkgName,
									"default_list_item_selector"));
					itemHolder.nameTv.setTextColor(ReflectionUtil.color(
							mContext, skinPkgName, "v3_font_w_content"));
					ViewUtils.setTextColorWithSkin(mContext,
							"v3_font_l_content", skinPkgName,
							itemHolder.addressTv, itemHolder.distanceTv);
				}
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			Shop data = shopDataList.get(position);
			if (data != null) {
				itemHolder.nameTv.setText(data.name + "");
				itemHolder.addressTv.setText(data.address + "");
				// Distance is shown with one decimal place, so a dis of 2.36 becomes "2.4Km" and
				// 12 becomes "12.0Km".
				itemHolder.distanceTv.setText(new DecimalFormat("#0.0").format(data.dis) + "Km");
				// The mark icon shows only for shops whose Business_action is positive, and the
				// else branch hides it again in a recycled row.
				if (data.Business_action > 0) {
					itemHolder.markIv.setVisibility(View.VISIBLE);
				} else {
					itemHolder.markIv.setVisibility(View.GONE);
				}

				// 商户图片
				if (data.logo != null && data.logo.size() >= 1
						&& !StringUtil.empty(data.logo.get(0).pic_url)) {
					imageLoader.displayImage("http://media.shopapp.example/get.php?id="
							+ data.logo.get(0).pic_url, itemHolder.faceIv,
							options, animateFirstListener);
				} else {
					// With no usable logo, a null address is passed so that the loader resets this
					// recycled ImageView instead of leaving the previous shop's picture in it.
					imageLoader.displayImage(null, itemHolder.faceIv, options);
				}
			}
			return convertView;
		}

	}

	private class ViewHolder {
		TextView nameTv;
		TextView addressTv;
		TextView distanceTv;
		ImageView faceIv;
		ImageView markIv;
	}

	/**
	 * ------------------子类自定义代码部分-----------
	 */

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		Log.i(TAG, "setUserVisibleHint,position:" + index);

		super.setUserVisibleHint(isVisibleToUser);
		// The null-adapter check stops initData from running again when the page is shown a second
		// time. The null list check skips calls that arrive before the view exists.
		if (isVisibleToUser && mListView != null && mListView.getAdapter() == null) {
			initData();
		}
	}

	private List<Shop> shopDataList = new LinkedList<Shop>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);

	@Override
	public void initListener() {

		super.initListener();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Log.i(TAG, "position:" + position);
				
				int dataPosition = position - mListView.getHeaderViewsCount();
				// Positions that fall on the header, or on any row past the loaded data, map
				// outside shopDataList and are ignored.
				if (dataPosition >= 0 && dataPosition < shopDataList.size()) {
					Intent it = new Intent(mContext, ShopDetail.class);
					it.putExtra("id", shopDataList.get(dataPosition).id);
					startActivity(it);
				}
			}
		});
	}
	
	@Override
	protected void loadData(int next) {
		Log.i(TAG, "loadData--position:" + index);
		// Only a first-page load turns on the swipe spinner; the response listener turns it off.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
		}

		Log.e(TAG, "当前页码：" + next);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("latitude", LocationUtil.getLatitude(mContext) + "");
		params.put("longitude", LocationUtil.getLongitude(mContext) + "");
		// Tabs are numbered from 1 for the server, so position 0 sends type 1, and getTypeBySelect
		// may remap the value.
		params.put("type", getTypeBySelect(index + 1) + "");
		// The page sent is the fragment's mPage, not the next argument.
		params.put("page", String.valueOf(mPage));
		params.put("pagesize", String.valueOf(PAGE_SIZE));

		// When shops are already loaded, the last one's id is sent as lastId. On a pull refresh
		// this is still the old list's last id, because the list is cleared only when the response
		// arrives.
		if (shopDataList != null && shopDataList.size() > 0) {
			int lastShopId = shopDataList.get(shopDataList.size() - 1).id;
			params.put("lastId", lastShopId + "");

		}

		Log.i(TAG, "-------api:" + mContext.getShopApi());
		Log.i(TAG, " http request params is :" + params.toString());

		getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<Shop>>>(1, mContext.getShopApi(),
				new TypeToken<JsonHolder<ArrayList<Shop>>>() {
				}, responseListener(), errorListener, params);

		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1002);

		AHttp.getRequestQueue().add(getDataResponse);

	}

	private Response.Listener<JsonHolder<ArrayList<Shop>>> responseListener() {
		// 判断是上拉还是下拉刷新
		final boolean isRefreshFromTop = 1 == mPage;

		return new Response.Listener<JsonHolder<ArrayList<Shop>>>() {

			@Override
			public void onResponse(JsonHolder<ArrayList<Shop>> response) {

				if (isRefreshFromTop) {
					shopDataList.clear();
					mSwipeLayout.setRefreshing(false);
				}

				// mPage advances even when the response is empty; in that case the footer is set
				// to TheEnd.
				mPage++;

				if (response != null && response.data != null
						&& response.data.size() != 0) {

					shopDataList.addAll(response.data);

					// A short page marks the end: with PAGE_SIZE 10, a reply of 7 shops sets
					// TheEnd, while a full 10 leaves the footer Idle for the next load.
					if (response.data.size() < PAGE_SIZE) {
						mListView.setState(LoadingFooter.State.TheEnd);
					} else {
						mListView.setState(LoadingFooter.State.Idle);
					}
				} else {
					mListView.setState(LoadingFooter.State.TheEnd);
				}

				mAdapter.notifyDataSetChanged();
			}

		};
	}


	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so all listener instances share one record of addresses already
		 * shown; entries are never removed.
		 */
		final static List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				// Only the first completed load of an address fades in over 500 ms, and later
				// displays of it appear without animation.
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private int getTypeBySelect(int index){
		// For the SJZ city, types 2 and 3 are sent as 7 and 8, so position 1 gives index 2, which
		// becomes 7. Other cities and other tabs keep index unchanged.
		if(AppConfig.CityName.SJZ == BaseApp.city){
			if(2 == index){
				index = 7;
			}else if(3 == index){
				index = 8;
			}
		}
		return index;
	}
}

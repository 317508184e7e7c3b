/*
 * Shows a paged list of drivers met on a route, taken from the intent's serialized list or,
 * failing that, from RoutNavigation.uermList. Each page of up to 15 entries is resolved to road
 * names one entry at a time. loadData starts a reverse geocode for the first entry, and
 * onRegeocodeSearched fills that entry's meetAddress and then starts the next one. After the last
 * entry, a handler message calls loadedData, which appends the page to dataList and advances
 * mPage. pageList and index carry the chain's position between callbacks; the adapter renders
 * dataList, and a row tap opens CarFriendDetail.
 */
package com.fm1031.app.rout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbefen.app.image.ImageHelper;
import com.telbefen.app.view.LoadingFooter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.road.Crossroad;
import com.fm1031.app.AListActivity;
import com.fm1031.app.member.CarFriendDetail;
import com.fm1031.app.util.ImageAnimateDisplayFactory;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class RoutFriendList extends AListActivity implements GeocodeSearch.OnGeocodeSearchListener {
	public static final String TAG = RoutFriendList.class.getSimpleName();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(2);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);
	private static final int PAGE_SIZE = 15;
	public static final int SUCCESS = 101;
	/**
	 * The page currently being resolved. It is a subList view over friendList, so address writes
	 * land on the same entry objects.
	 */
	private List<SameRoutFriend> pageList;
	private String title;
	private ArrayList<SameRoutFriend> friendList;
	private ArrayList<SameRoutFriend> dataList = new ArrayList<SameRoutFriend>();
	private GeocodeSearch geocoderSearch;
	/**
	 * Position in pageList of the entry whose reverse geocode is in flight. It is reset to 0 at
	 * the start of each page.
	 */
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		title = getIntent().getStringExtra("title");
		friendList = (ArrayList<SameRoutFriend>) getIntent().getSerializableExtra("friendList");
	}

	@Override
	public void initUi() {
		initGeocoderSearch();
		super.initUi();
	}
	@Override
	protected void setCurAdapter() {
		mAdapter = new NoticeLvAdapter();
	}

	@Override
	public void initData() {
		super.initData();
		if (StringUtil.empty(title))
			navTitleTv.setText("遇到的车友");
		else
			navTitleTv.setText(title);
		navRightBtn.setVisibility(View.GONE);
		mListView.setDivider(null);
	}
	/**
	 * 初始化编码查询
	 */
	private void initGeocoderSearch(){
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	/**
	 * 开始反地理编码
	 * @param srf
	 */
	private void startGeocoderSearch(SameRoutFriend srf){
		// Coordinates are stored as integer microdegrees, so dividing by 1E6 gives degrees: a lat
		// of 31230000 becomes 31.23. The point is then passed through transformGPS before it is
		// queried.
		LatLng point=new LatLng(srf.lat/1E6, srf.lon/1E6);
		point=UpLoadLocationHelp.transformGPS(point);
		LatLonPoint latLonPoint = new LatLonPoint(point.latitude, point.longitude);
		// Searches within a 200-metre radius of the point. The answer arrives asynchronously in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}
	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts list header rows, so the header count is subtracted to
				// index dataList.
				SameRoutFriend uerm = dataList.get(position-mListView.getHeaderViewsCount());
				Intent intent = new Intent(RoutFriendList.this, CarFriendDetail.class);
				intent.putExtra("car_friend_id", uerm.userId);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void loadData(int next) {

		Log.i(TAG, "----loadData----next:" + next);
		// A next value of 1 means refresh from the top: the spinner is shown and paging restarts
		// at page 1.
		if (!mSwipeLayout.isRefreshing() && 1 == next) {
			mSwipeLayout.setRefreshing(true);
			mPage = 1;
		}
		boolean isRefreshFromTop = 1 == mPage;
		// On page 1 the old rows are cleared and the spinner stopped right away, before the new
		// page has been resolved.
		if (isRefreshFromTop) {
			dataList.clear();
			mAdapter.notifyDataSetChanged();
			mSwipeLayout.setRefreshing(false);
		}
		pageList = getPageList(mPage, PAGE_SIZE);
		// A non-empty page is only added later, through the geocode chain and the handler. An
		// empty page finishes at once so the footer can show the end.
		if (pageList != null && pageList.size() > 0) {
			index = 0;
			startGeocoderSearch(pageList.get(0));
		}else {
			loadedData();
		}
	}

	/**
	 * Appends the resolved page and sets the footer: a page shorter than 15 means there is no more
	 * data. mPage advances even when the page is empty.
	 */
	private void loadedData(){
		Log.i(TAG, "--pageList--" + pageList);
		if (pageList != null && pageList.size() > 0) {
			dataList.addAll(pageList);
			if (pageList.size() < PAGE_SIZE)
				mListView.setState(LoadingFooter.State.TheEnd);
			else
				mListView.setState(LoadingFooter.State.Idle);
		} else {
			mListView.setState(LoadingFooter.State.TheEnd);
		}

		mPage++;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Pages are 1-based. With 35 entries, page 2 returns items 15 to 29, page 3 returns 30 to 34,
	 * and page 4 returns null.
	 */
	private List<SameRoutFriend> getPageList(int mPage, int pageSize) {
		if (friendList == null)
			friendList = RoutNavigation.uermList;
		if (friendList != null && friendList.size() > 0) {
			if (friendList.size() >= mPage * pageSize)
				return friendList.subList((mPage - 1) * pageSize, mPage * pageSize);
			else if (friendList.size() > (mPage - 1) * pageSize)
				return friendList.subList((mPage - 1) * pageSize, friendList.size());
		}
		return null;
	}

	public class NoticeLvAdapter extends BaseAdapter {

		private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1);

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder itemHolder;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.rout_friend_item_v, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.avatarIv = (ImageView) view.findViewById(R.id.avatar_iv);
				itemHolder.nameTv = (TextView) view.findViewById(R.id.name_tv);
				itemHolder.addressTv = (TextView) view.findViewById(R.id.address_tv);
				itemHolder.timeTv = (TextView) view.findViewById(R.id.time_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}

			SameRoutFriend data = dataList.get(position);
			Log.i(TAG, "-----data-----:" + data);
			if (data != null) {
				if (data.userName != null) {
					itemHolder.nameTv.setText(data.userName);
				} else {
					itemHolder.nameTv.setText("匿名车友");
				}
				if (!StringUtil.empty(data.avatar))
					imageLoader.displayImage(ImageHelper.getFrdHeadUrl(data.avatar), itemHolder.avatarIv, options, animateFirstListener);
				else {
					// Clears the image so a recycled row does not keep the previous user's avatar.
					itemHolder.avatarIv.setImageBitmap(null);
				}
				if (!StringUtil.empty(data.meetAddress)) {
					itemHolder.addressTv.setText(data.meetAddress);
				} else {
					itemHolder.addressTv.setText("未知地点");
				}
				if (data.meetTime != 0) {
					SimpleDateFormat simple = new SimpleDateFormat("HH:mm");
					// The seconds value is multiplied by 1000L, so the product is computed as a
					// long in milliseconds and shown as HH:mm.
					String strTime = simple.format(new Date(data.upLocTime* 1000L));
					itemHolder.timeTv.setText(strTime);
				} else {
					itemHolder.timeTv.setText("");
				}

			}
			return view;
		}

		private class ViewHolder {
			ImageView avatarIv;
			TextView nameTv, addressTv, timeTv;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		friendList = null;
		title = null;
	}
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		Log.e(TAG, "----onGeocodeSearched----rCode:"+rCode);
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.e(TAG, "----onRegeocodeSearched----rCode:"+rCode);
		// Only rCode 0 with a formatted address fills the meeting place. Any other outcome leaves
		// it empty, and the chain still moves on to the next item.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				Log.e(TAG,"-----解析result-----");
				StringBuilder sb=new StringBuilder();
				try{
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					// Only the first crossroad's first road name is used.
					if (regeocodeAddress.getCrossroads().size()>0) {
						Log.e(TAG,"---aaa---");
						Iterator<Crossroad> iterator=result.getRegeocodeAddress().getCrossroads().iterator();
						if(iterator.hasNext()){
							Crossroad corss=iterator.next();
							sb.append(corss.getFirstRoadName());
						}
					}
					Log.e(TAG,"---bbb---");
					// A name of at least two characters is stored. Otherwise the entry gets the
					// "unknown road section" text.
					if (sb.length()>1) {
						Log.e(TAG,"---ccc---");
						pageList.get(index).meetAddress=sb.toString();
					}else {
						pageList.get(index).meetAddress="未知路段";
					}

				}catch(Exception e){
					// Errors are caught so that one bad result does not stop the chain from
					// reaching the next entry.
					e.printStackTrace();
				}
				
			}
		}
		// Either geocodes the next entry of the page or, after the last one, posts SUCCESS to
		// finish the page.
		if(index+1<pageList.size()){
			index++;
			startGeocoderSearch(pageList.get(index));
		}else{
			Log.e(TAG,"---send-Success---");
			handler.sendEmptyMessage(SUCCESS);
		}
	}
	/**
	 * A Handler built with no looper binds to the thread that creates it, here the activity's main
	 * thread. loadedData therefore runs where adapter updates are allowed.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==SUCCESS){
				loadedData();
			}
		}
	};
}

/*
 * Shows a list of places near the device's current location and returns the one the user picks to
 * the calling activity. Hooks overridden from AListActivity set up the adapter, the AMap
 * GeocodeSearch and the loading step. loadData sends an asynchronous reverse-geocode query, and
 * onRegeocodeSearched fills the shared addresses list that AddressInfoAdapter renders.
 * doBeforSetUI must run before loadData, because startGeocode uses the GeocodeSearch it creates. A
 * tap on the header or on a row puts an "address" extra on the launching intent, sets RESULT_OK
 * and closes the screen.
 */
package com.fm1031.app.faq;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbefen.app.view.LoadingFooter;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.fm1031.app.AListActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SelectMyAdrress extends AListActivity implements GeocodeSearch.OnGeocodeSearchListener {public static final String TAG = "SelectMyAdrress";
	/**
	 * One row of the list: a place name and its distance as text. The distance is left null when
	 * the search gave a negative distance.
	 */
	class AddressInfo {
		String addressDitance;
		String addressName;
	}
	/**
	 * Binds the outer addresses list to rows; getCount and getItem read that list directly, so
	 * rows reflect it once notifyDataSetChanged is called.
	 */
	class AddressInfoAdapter extends BaseAdapter {
		private ViewHolder itemHolder;

		@Override  
		public int getCount() {
			return addresses.size();
		}
		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View curentView, ViewGroup parent) {
			View view = curentView;
			// A recycled row already carries its ViewHolder as its tag, so the two TextViews are
			// looked up only when a new row is inflated.
			if (view == null) {
				view = LayoutInflater.from(SelectMyAdrress.this).inflate(R.layout.usual_list_item, null);
				itemHolder = new ViewHolder();
				view.setTag(itemHolder);
				itemHolder.addressName = (TextView) view.findViewById(R.id.uli_title_tv);
				itemHolder.addressDistance = (TextView) view.findViewById(R.id.uli_distance_tv);
			} else {
				itemHolder = (ViewHolder) view.getTag();
			}
			AddressInfo curAddress = addresses.get(position);
			if (curAddress != null) {
				itemHolder.addressName.setText(curAddress.addressName);
				// Distance text gets a metre suffix, e.g. "35" shows as "35m". A null or empty
				// distance clears the field so a recycled row does not keep the previous row's
				// value.
				if (!StringUtil.emptyAll(curAddress.addressDitance)) {
					itemHolder.addressDistance.setText(curAddress.addressDitance + "m");
				} else {
					itemHolder.addressDistance.setText("");
				}
			}
			return view;
		}
	}
	private GeocodeSearch geocoderSearch;
	/**
	 * Set by the first loadData call and never cleared, so the reverse geocode runs once and later
	 * refreshes only stop the spinner.
	 */
	private boolean isLoad = false;
	private ArrayList<AddressInfo> addresses;
	static class ViewHolder {
		TextView addressName;
		TextView addressDistance;
	}
	public SelectMyAdrress() {
		addresses = new ArrayList<AddressInfo>();
	} 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_list_usual_v);
	}
	
	@Override
	protected View initCurHeadView() {
		// Header row whose title, when tapped, returns a fixed location label instead of a
		// searched place.
		final View view = LayoutInflater.from(this).inflate(R.layout.clear_my_positon_v, null);
		TextView hName = (TextView) view.findViewById(R.id.cmpv_title_tv);
		hName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = getIntent();
				it.putExtra("address", "我的位置");
				setResult(RESULT_OK, it);
				BaseApp.exitActivity("SelectMyAdrress");
			}
		});
		return view;
	}
	
	@Override
	protected void setCurAdapter() {
		mAdapter = new AddressInfoAdapter();
	}
	
	@Override
	public void doBeforSetUI() {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}
	
	
	@Override
	public void initListener() {
		super.initListener();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// list positions are shifted by one for the header view
				if (position > 0 && addresses.size() >= position && addresses.get(position - 1) != null) {
					Intent it = getIntent();
					// Row n maps to addresses index n - 1; with 3 addresses, row 3 reads index 2
					// and row 4 fails the size check.
					String selectedAddressStr = addresses.get(position - 1).addressName; 
					it.putExtra("address", selectedAddressStr);
					setResult(RESULT_OK, it);
					BaseApp.exitActivity("SelectMyAdrress");
				}
			}
		});
	}

	@Override
	protected void loadData(int next) {
		// The first call shows the refresh spinner and goes on to the query; any later call hides
		// the spinner and returns without querying.
		if (!isLoad) {
			mSwipeLayout.setRefreshing(true);
			isLoad = true; 
		} else {  
			mSwipeLayout.setRefreshing(false);
			return;
		} 
		if (!mSwipeLayout.isRefreshing() && 1 == next)
			mSwipeLayout.setRefreshing(true);
		startGeocode();
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("选择当前位置");
		navRightBtn.setVisibility(View.GONE);
	}

	public void startGeocode() {
		// Builds the query point from LocationUtil's stored latitude and longitude; 200 is passed
		// as the search radius and "autonavi" as the coordinate type of the point.
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),
				LocationUtil.getLongitude(this));
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
		// Returns at once; the result arrives later in onRegeocodeSearched.
		geocoderSearch.getFromLocationAsyn(query); 
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 counts as success, and only results with a formatted address are listed;
		// otherwise the list and spinner are left as they are.
		if (rCode == 0) { 
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
				// Points of interest are added first and roads after them, so the rows keep that
				// order.
				if (regeocodeAddress.getPois().size() > 0) {
					for (PoiItem item : regeocodeAddress.getPois()) {
						AddressInfo addressInfo = new AddressInfo();
						addressInfo.addressName = item.getTitle();
						if (item.getDistance() >= 0) {
							// POI distance is a whole number turned into text, e.g. 35 becomes
							// "35"; a negative distance leaves the field null.
							addressInfo.addressDitance = new StringBuilder(String.valueOf(item.getDistance())).toString();
						}
						addresses.add(addressInfo);
					}
				} 
				if (regeocodeAddress.getRoads().size() > 0) {
					for (RegeocodeRoad road : result.getRegeocodeAddress().getRoads()) {
						AddressInfo addressInfo = new AddressInfo();
						addressInfo.addressName = road.getName();
						if (road.getDistance() >= 0.0F) {
							// Road distance is a float rounded to one decimal, e.g. 12.34 becomes
							// "12.3"; the "#0.0" pattern keeps the leading zero, so 0.5 shows as
							// "0.5".
							addressInfo.addressDitance = new DecimalFormat("#0.0").format(road.getDistance());
						}
						addresses.add(addressInfo);
					}
				} 
				// A single query yields the whole list, so the footer is marked finished before
				// the list is redrawn and the spinner is stopped.
				mListView.setState(LoadingFooter.State.TheEnd);
				mAdapter.notifyDataSetChanged();
				mSwipeLayout.setRefreshing(false); 
			}
		}  
	}
}

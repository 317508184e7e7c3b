/*
 * Shows a list of car brands fetched from a server, grouped and sorted by the first pinyin letter,
 * and opens the series screen for the brand a user taps. doBeforSetUI prepares the brand list,
 * pinyin parser and comparator. initUi binds the views and reads the incoming requestId, and
 * initData posts the request when the network is up. The response listener turns each brand into a
 * SortModel and hands off to mHandler, which sorts the list, builds the adapter and wires up the
 * side letter bar and item clicks. The requestId is passed on unchanged to the next screen.
 */
package com.fm1031.app.v3.discover.usedcar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.widget.sortlistview.CharacterParser;
import com.fm1031.widget.sortlistview.PinyinComparator;
import com.fm1031.widget.sortlistview.SideBar;
import com.fm1031.widget.sortlistview.SortAdapter;
import com.fm1031.widget.sortlistview.SortModel;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UsedCarBrandActivity extends MyActivity {
	
	private View bodyV, topV;
	
	ListView listview;
	ProgressBar proBar;
	
	public static final String TAG = "UsedCarBrandActivity";
	
	private MobileUser mobileUser = MobileUser.getInstance();
	
	private SideBar sideBar;
	private TextView dialog;
	private SortAdapter adapter;
	
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Filled by the response listener and sorted in place by the SHOWDATA case; the adapter is
	 * built over this same list.
	 */
	private List<SortModel> sourceDateList;
	
	/**
	 * Taken from the launching intent, or 0 when it is absent, and forwarded with the chosen
	 * brand.
	 */
	private int requestId;
	
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_usedcar_carbrand_layout);
	}

	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		// Created here because the response listener adds to this list and uses characterParser,
		// so this must run before any response arrives.
		sourceDateList = new ArrayList<SortModel>();
		//实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}
	
	@Override
	public void initUi() {
		super.initUi();
		
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		proBar = (ProgressBar) findViewById(R.id.nav_right_pbar);
		listview = (ListView) findViewById(R.id.usedcar_cartype_list);
		navRightBtn.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		// The side bar shows the touched letter in this overlay view.
		sideBar.setTextView(dialog);
		
		requestId = getIntent().getIntExtra("requestId", 0);
		navTitleTv.setText(R.string.usedcar_select_title);
		
		proBar.setVisibility(View.VISIBLE);
		
		// With a non-default theme, backgrounds are read by name from the skin package instead of
		// the layout.
		if (BaseApp.mApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this.getApplicationContext(), skinPkgName, "v3_main_bg"));
			topV.setBackgroundColor(ReflectionUtil.color(this.getApplicationContext(), skinPkgName, "v3_nav_bg"));
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		
		// With no connection, no request is sent and nothing is loaded.
		if (NetUtil.isConnected(this, null)) {
			String url = "http://api.carservice.example:81/v32/SecondHandCar/CarBrandAndroid";
			// 1 = POST
			getDataResponse = new NewGsonRequest<JsonHolder<ArrayList<CarBrand>>>(
					1, url,
					new TypeToken<JsonHolder<ArrayList<CarBrand>>>(){}, responseListener,
					errorListener);
			// Caching is off, so each opening fetches a fresh brand list.
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * On failure the spinner is hidden and a toast is shown; the list stays empty.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			proBar.setVisibility(View.GONE);
			ToastFactory.toast(UsedCarBrandActivity.this, R.string.net_data_error, "error");
		}
	};

	private Response.Listener<JsonHolder<ArrayList<CarBrand>>> responseListener = new Response.Listener<JsonHolder<ArrayList<CarBrand>>>() {

		@Override
		public void onResponse(JsonHolder<ArrayList<CarBrand>> response) {
			Log.i(TAG, "response:" + response);  
			
			proBar.setVisibility(View.GONE);
			
			// A null holder or null data leaves the list unfilled, and the handler is not called.
			if (response != null && response.data != null) {
				List<CarBrand> list = new LinkedList<>();
				list.addAll(response.data);
				
				for (CarBrand cb : list) {
					SortModel sm = new SortModel();
					sm.setBrand(cb.brand);
					sm.setCode(cb.code);
					// Brands with a null or blank name or code are dropped, so every row can be
					// shown and passed on with a code.
					if (sm.getBrand() == null || sm.getBrand().trim().length() == 0 
							|| sm.getCode() == null || sm.getCode().trim().length() == 0) {
						continue;
					}
					
					//汉字转换成拼音
					String pinyin = characterParser.getSelling(sm.getBrand());
					// Only the first pinyin character decides the group; a brand whose pinyin
					// starts with "b" gets "B".
					String sortString = pinyin.substring(0, 1).toUpperCase();
					
					// 正则表达式，判断首字母是否是英文字母
					if(sortString.matches("[A-Z]")){
						sm.setSortLetters(sortString.toUpperCase());
					}else{
						// Any first character outside A to Z, such as a digit, puts the brand in
						// the "#" group.
						sm.setSortLetters("#");
					}
					
					sourceDateList.add(sm);
				}
				
				Log.e(TAG, "---postSuccessed-length:" + sourceDateList.size());
				// handleMessage is called directly rather than sent, so the sort and adapter setup
				// run at once on the listener's thread.
				mHandler.handleMessage(mHandler.obtainMessage(SHOWDATA));
			}
		}
	};

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOWDATA:

				// 根据a-z进行排序源数据
				Collections.sort(sourceDateList, pinyinComparator);
				// Sorting before the adapter is built keeps each letter's rows together, which the
				// side bar lookup needs to find the first row of a letter.
				adapter = new SortAdapter(UsedCarBrandActivity.this, sourceDateList);
				sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
					
					@Override
					public void onTouchingLetterChanged(String s) {
						//该字母首次出现的位置
						int position = adapter.getPositionForSection(s.charAt(0));
						// A position of -1 means no brand has that letter, so the list is not
						// moved.
						if(position != -1){
							listview.setSelection(position);
						}
						
					}
				});

				listview.setAdapter(adapter);
				listview.setSelector(R.drawable.row_item_one_selector);

				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The item comes from the adapter, which holds the sorted list, so the
						// position maps to the row shown.
						toSelectType2((SortModel) adapter.getItem(position));
					}
				});

				break;

			default:
				break;
			}
		}
	};
	
	private void toSelectType2(SortModel sortModel) {
		Intent intent = new Intent(UsedCarBrandActivity.this, UsedCarLineActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("code", sortModel.getCode());
		// The brand name goes under the key "brank", so the receiving screen must read that key.
		bundle.putString("brank", sortModel.getBrand());
		bundle.putInt("requestId", requestId);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Message code that mHandler handles to show the loaded brands.
	 */
	public static final int SHOWDATA = 111;
	
	/**
	 * Gson target for one brand entry, holding the name and code the list needs.
	 */
	class CarBrand implements Serializable {
		@Expose public String brand;
		@Expose public String code;
		@Override
		public String toString() {
			return "CarBrand [brand=" + brand + ", code=" + code + "]";
		}
	}

}

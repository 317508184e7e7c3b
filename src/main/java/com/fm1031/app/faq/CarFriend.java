/*
 * Hosts three car-friend tabs in a ViewPager with a title indicator, building
 * ActiveCarFriendFragment, MyCarFriendFragment or NearbyCarFriendFragment per page through
 * CarFriendFragmentAdapter. The activity registers itself with the app manager under TAG, leaves
 * through BaseApp.exitActivity(TAG) from both the left nav button and the back key, and opens
 * MapFriendCircle from the right button. On destroy it cancels queued requests tagged 1002.
 */
package com.fm1031.app.faq;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbefen.app.view.vi.TitlePageIndicator;
import com.telbefen.app.view.vi.TitleProvider;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.zm.telbefen.AHttp;

public class CarFriend extends FragmentActivity {
	public static final String TAG = "CarFriend";
	private String skinPkgName;
	private TextView navLeftBtn, navRightBtn, navTitleTv;
	View bodyV, topV;
	
	private static final String[] TITLES = new String[] { "活跃", "我的", "附近"};
	private static final int ACTIVE_CAR_FG_INDEX = 0;
	private static final int MY_CAR_FG_INDEX = 1;
	private static final int NEARBY_CAR_FG_INDEX = 2;
	
	private CarFriendFragmentAdapter mAdapter;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_friend_main_v);
		// initBase must precede initViewPage, which sets mAdapter on the pager, and initUI must
		// too so that mPager is found first.
		initBase();
		initUI();
		initViewPage();
		initData();
		initListen();
	}

	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		mAdapter = new CarFriendFragmentAdapter(getSupportFragmentManager());
	}

	private void initUI() {
		skinPkgName = BaseApp.mApp.themePackageName;
		bodyV = (View) findViewById(R.id.body_v);
		topV = (View) findViewById(R.id.telbefen_head_container);
		if(!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)){
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}

		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		navRightBtn.setText(this.getString(R.string.ic_map_circle));
		mPager = (ViewPager) findViewById(R.id.pager);
	}

	private void initData() {
		navTitleTv.setText("车友");
	
	}

	private void initViewPage(){
		mPager.setAdapter(mAdapter);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		// Opens on index 1 (MY_CAR_FG_INDEX) rather than the first tab; with three pages an
		// offscreen limit of 2 keeps every fragment attached whichever page is shown.
		mPager.setCurrentItem(1);
		mPager.setOffscreenPageLimit(2);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
	}
	
	private void initListen(){
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
		
		navRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(CarFriend.this, MapFriendCircle.class);
				startActivity(it);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 1002 is the tag ActiveCarFriendFragment puts on its list requests, so its pending loads
		// are dropped with the activity.
		AHttp.getRequestQueue().cancelAll(Integer.valueOf(1002));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Acts only on the key-down of back; the event is still passed to super afterwards.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

	
	class CarFriendFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
		private int mCount = TITLES.length;

		public CarFriendFragmentAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public String getTitle(int position) {
			// Wraps by modulo, so getTitle(4) returns TITLES[1]; getPageTitle below indexes
			// directly without wrapping.
			return TITLES[position % TITLES.length];
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch( position ){
			case ACTIVE_CAR_FG_INDEX:
				fragment = new ActiveCarFriendFragment();
				break;
			case MY_CAR_FG_INDEX:
				fragment = new MyCarFriendFragment();
				break;
			case NEARBY_CAR_FG_INDEX:
				fragment = new NearbyCarFriendFragment();
				break;
			// Any position beyond the three known indexes, reachable if setCount raises the count,
			// gets another MyCarFriendFragment.
			default:
				fragment = new MyCarFriendFragment();
				break;
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			// Counts outside 1 to 10 are ignored and the pager is not notified.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		/**
		 * The overrides from here to the end only delegate to FragmentPagerAdapter.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
		
		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}
	}
}

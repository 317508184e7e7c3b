/*
 * Hosts a two-page swipeable screen, with a VIP card page and a consumption coupon page, under a
 * title indicator with an underline. onCreate runs the init steps in a fixed order: initBase sets
 * the skin name, the start page and the adapter. initUI finds the views, including mPager.
 * initViewPage wires the pager to both, so it must come after those two. The start page comes from
 * the "pub_type_index" extra. Leaving through the left nav button or the back key goes through
 * BaseApp.exitActivity(TAG). Requests tagged 1002 are cancelled when the activity is destroyed.
 */
package com.fm1031.app.activity;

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

import com.fm1031.app.BaseApp;
import com.fm1031.app.fragment.ConsumFragment;
import com.fm1031.app.fragment.VipCardFragment;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.telbefen.app.view.vi.TitlePageIndicator;
import com.telbefen.app.view.vi.TitleProvider;
import com.zm.telbefen.AHttp;

public class CardPackageMain extends FragmentActivity implements IWXAPIEventHandler{
	public static final String TAG = "CardPackageMain";

	/**
	 * VIP_CARD_INDEX and CONSUME_COUPONS_INDEX match the adapter positions 0 and 1 that getItem
	 * switches on.
	 */
	public static final int VIP_CARD_INDEX = 0,CONSUME_COUPONS_INDEX=1,RED_ENVELOPE_INDEX=2;
	

	// 根View
	View bodyV,topV;
	// 导航
	private TextView navLeftBtn,navRightBtn,navTitleTv;
	
	//内容ViewPage
	private final static String[] TITLES = { "优享卡","消费券"};
	
	/**
	 * Built in initBase and handed to mPager in initViewPage; its page count starts at the length
	 * of TITLES, which is two.
	 */
	private CardFragmentAdapter mAdapter;
	private ViewPager mPager;

	/**
	 * The page shown first; initBase reads it from the intent and initViewPage applies it.
	 */
	private int curIndex = 0;
	// 切肤
	private String skinPkgName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lost_main_v);
		initBase();
		initUI();
		initViewPage();
		initData();
		initListen();
	}

	/**
	 * Registers this activity with the app manager under TAG, the same key that initListen and
	 * onKeyDown pass to exitActivity.
	 */
	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		// 皮肤
		skinPkgName = BaseApp.mApp.themePackageName;

		// With no extra, the default is CONSUME_COUPONS_INDEX, so the pager opens on the coupon
		// page (position 1) rather than the VIP page.
		curIndex = getIntent().getIntExtra("pub_type_index", CONSUME_COUPONS_INDEX);
		mAdapter = new CardFragmentAdapter(getSupportFragmentManager());
	}

	private void initUI() {
		bodyV= findViewById(R.id.body_v);
		topV= findViewById(R.id.top_v);
		// Skin colours replace the layout's backgrounds only when a skin package is named and it
		// is not this app's own package.
		if (!StringUtil.empty(skinPkgName)) {
			if (!getPackageName().equals(skinPkgName)) {
				bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_main_bg_two"));
				topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
			}
		}
		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		
		navRightBtn =(TextView) findViewById(R.id.nav_right_btn);
		navRightBtn.setVisibility(View.GONE);
		
		mPager = (ViewPager) findViewById(R.id.pager);
		
	}

	private void initData() {
		navTitleTv.setText("我的卡券包");
		
	}

	private void initViewPage() {
		// The adapter must be set before the indicator attaches and before setCurrentItem, or the
		// pager has no pages to select.
		mPager.setAdapter(mAdapter);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mPager.setCurrentItem(curIndex);
		// A limit of 2 is more than the one other page, so both fragments stay alive while the
		// user swipes.
		mPager.setOffscreenPageLimit(2);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
		
	}

	private void initListen() {
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BaseApp.exitActivity(TAG);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any request still queued on the shared queue under tag 1002, so none completes
		// after the screen is gone.
		AHttp.getRequestQueue().cancelAll(1002);
		
	}

	
	/**
	 * Supplies the pages and their titles to both the ViewPager and the TitlePageIndicator.
	 */
	class CardFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
		private int mCount = TITLES.length;

		public CardFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getTitle(int position) {
			// Wraps the position by the title count, so a position of 3 gives index 1, "消费券";
			// getPageTitle below does not wrap.
			return TITLES[position % TITLES.length];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Position 0 builds a VipCardFragment; position 1 and every other position build a
			// ConsumFragment.
			switch (position) {
			case 0:
				fragment = new VipCardFragment();
				break;
			case 1:
				fragment = new ConsumFragment();
				break;
			default:
				fragment = new ConsumFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			// Counts from 1 to 10 are accepted and refresh the pager; zero, negative values and
			// values above 10 are ignored.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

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

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a back key-down, exitActivity runs first, and the event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Hosts three list fragments in a swipeable ViewPager, with a title indicator and a header holding
 * back and add buttons. onCreate runs its setup steps in a fixed order. initBase reads the skin
 * and the starting page and builds the adapter. initUI finds the views and applies skin colours.
 * initViewPage wires the pager and the indicator and selects the starting page. Closing goes
 * through BaseApp.exitActivity under the name "LostMain", and onDestroy cancels pending requests
 * tagged 1002.
 */
package com.fm1031.app.v3.discover.lost;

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

/**
 * @description 找到了主界面：寻找、招领、鸣谢
 */

public class LostMain extends FragmentActivity {

	public static final String TAG = "LostMain";

	private LostFragmentAdapter mAdapter;
	private ViewPager mPager;

	private TextView navLeftBtn, navTitleTv, navRightBtn;

	/**
	 * The title order matches the index constants below: 0 find, 1 claim, 2 gratitude.
	 */
	private static final String[] TITLES = new String[] { "寻找", "招领", "鸣谢" };
	/*
	 * 当前主题
	 */
	private String skinPkgName;
	private int curIndex = 1;

	View bodyV;
	View topV;

	public static final int FIND_LOST_FG_INDEX = 0;
	public static final int CLAIM_FG_INDEX = 1;
	public static final int GRATITUDE_FG_INDEX = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lost_main_v);
		// The order matters: initBase sets skinPkgName and mAdapter, which initUI and initViewPage
		// use, and initViewPage needs the mPager that initUI finds.
		initBase();
		initUI();
		initViewPage();
		initData();
		initListen();
	}

	private void initBase() {

		// Registered under "LostMain" so that BaseApp.exitActivity("LostMain") can close it from
		// the back button or the back key.
		BaseApp.mApp.getAppManager().putActivity("LostMain", this);
		skinPkgName = BaseApp.mApp.themePackageName;

		// Without a "pub_type_index" extra the pager opens on the claim page, index 1.
		curIndex = getIntent().getIntExtra("pub_type_index", CLAIM_FG_INDEX);
		mAdapter = new LostFragmentAdapter(getSupportFragmentManager());
	}

	/**
	 * 初始化主界面布局
	 */
	private void initUI() {
		// 设置背景
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		// Skin colours are applied only when a skin package is set and differs from the app's own;
		// otherwise the layout's own backgrounds stay.
		if (!StringUtil.empty(skinPkgName) && !this.getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(LostMain.this, skinPkgName, "v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(LostMain.this, skinPkgName, "v3_nav_bg"));
		}

		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		navRightBtn.setText(getString(R.string.ic_plus));

		mPager = (ViewPager) findViewById(R.id.pager);
	}

	/**
	 * 初始化显示数据内容
	 */
	private void initData() {
		navTitleTv.setText("1031找到了");
	}

	/**
	 * 滑动菜单初始化
	 */
	private void initViewPage() {
		// 配置适配器
		mPager.setAdapter(mAdapter);

		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);

		indicator.setViewPager(mPager);

		// The starting page is selected after the indicator is attached, so the indicator shows
		// that page.
		mPager.setCurrentItem(curIndex);
		// With three pages, every page is at most two away from any other, so a limit of 2 keeps
		// all created fragments alive while swiping.
		mPager.setOffscreenPageLimit(2);

		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
	}

	/**
	 * 事件监听
	 */
	private void initListen() {
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BaseApp.exitActivity("LostMain");
			}
		});

		navRightBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 跳转到-发帖模块
				Intent it = new Intent(LostMain.this, PubLostInfo.class);
				LostMain.this.startActivity(it);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This also cancels the list request that GratitudeFragment tags with 1002.
		AHttp.getRequestQueue().cancelAll(1002);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity is closed through BaseApp, and the event is still passed on to the default
		// handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity("LostMain");
		}
		return super.onKeyDown(keyCode, event);
	}

	class LostFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {

		/**
		 * Starts at 3, one page per title.
		 */
		private int mCount = TITLES.length;

		public LostFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getTitle(int position) {
			// The position wraps with modulo, so 4 % 3 = 1 gives "招领"; getPageTitle below indexes
			// TITLES directly.
			return TITLES[position % TITLES.length];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;

			switch (position) {
			case FIND_LOST_FG_INDEX:
				fragment = new FindLostFragment();
				break;
			case CLAIM_FG_INDEX:
				fragment = new ClaimLostFragment();
				break;
			case GRATITUDE_FG_INDEX:
				fragment = new GratitudeFragment();
				break;
			// Any position outside 0 to 2 gets a claim fragment.
			default:
				fragment = new ClaimLostFragment();
				break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
			// Only counts from 1 to 10 are accepted; any other value is ignored and the pager is
			// not notified.
			if (count > 0 && count <= 10) {
				mCount = count;
				notifyDataSetChanged();
			}
		}

		/**
		 * This and the following overrides only delegate to FragmentPagerAdapter.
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

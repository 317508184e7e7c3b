/*
 * Hosts a three-tab pager whose titles come from TITLES and whose pages the inner adapter builds:
 * tab 0 is ApplyJobFragment, tab 1 EmployFragment and tab 2 OtherFragment. onCreate runs setup in
 * a set order. The adapter and start tab are made first, the pager is wired after its views are
 * found, and the listeners come last. The activity registers with the app manager under TAG,
 * leaves through BaseApp.exitActivity on the back arrow or the Back key, and cancels requests
 * tagged 1002 when destroyed.
 */
package com.fm1031.app.v3.discover.infomation;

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
import com.miroren.app.R;
import com.zm.telbefen.AHttp;

public class InfoMain extends FragmentActivity {
	public static final String TAG = "InfoMain";
	private static final String[] TITLES = new String[] { "及时求助", "问题咨询", "其它" };
	public static final int APPLY_JOB = 0;
	public static final int EMPLOY = 1;
	public static final int OTHERS = 2;

	private TextView navLeftBtn, navTitleTv, navRightBtn;

	private ViewPager mPager;
	private LostFragmentAdapter mAdapter;
	private int curIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_free_car_main_v);
		initBase();
		initUI();
		initViewPage();
		initData();
		initListen();
	}

	private void initBase() {
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		// The starting tab comes from the "pub_type_index" extra and defaults to 1, the EMPLOY
		// tab.
		curIndex = getIntent().getIntExtra("pub_type_index", 1);
		mAdapter = new LostFragmentAdapter(getSupportFragmentManager());

	}

	private void initUI() {
		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		navRightBtn.setText(getString(R.string.ic_plus));
		mPager = (ViewPager) findViewById(R.id.pager);
	}

	private void initData() {
		navTitleTv.setText(R.string.dis_info_title);
	}

	private void initViewPage() {
		mPager.setAdapter(mAdapter);
		TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mPager);
		mPager.setCurrentItem(curIndex);
		// With three tabs, a limit of 2 keeps both other pages alive beside the current one, so no
		// page fragment is released while swiping.
		mPager.setOffscreenPageLimit(2);
		indicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Underline);
	}

	private void initListen() {
		navLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
		navRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加内容
				Intent it = new Intent(InfoMain.this, PubInfoActivity.class);
				startActivity(it);

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests with tag 1002, the tag EmployFragment sets on its list
		// requests.
		AHttp.getRequestQueue().cancelAll(1002);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first calls BaseApp.exitActivity, then the event still goes on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}

		return super.onKeyDown(keyCode, event);
	}

	class LostFragmentAdapter extends FragmentPagerAdapter implements TitleProvider {
		/**
		 * Starts at the three titles; setCount accepts only values from 1 to 10 and ignores any
		 * other.
		 */
		private int mCount = TITLES.length;


		public LostFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public String getTitle(int position) {
			// The modulo keeps the index inside TITLES, so position 4, for example, maps to index
			// 1.
			return TITLES[position % TITLES.length];
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public Fragment getItem(int position) {
			Fragment mFg;
			// Any position other than the three constants falls back to a new EmployFragment.
			switch (position) {
			case APPLY_JOB:
				mFg = new ApplyJobFragment();
				break;
			case EMPLOY:
				mFg = new EmployFragment();
				break;
			case OTHERS:
				mFg = new OtherFragment();
				break;
			default:
				mFg = new EmployFragment();
				break;
			}
			return mFg;
		}

		@Override
		public int getCount() {
			return mCount;
		}

		public void setCount(int count) {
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

}

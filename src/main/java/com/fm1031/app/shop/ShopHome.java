/*
 * Hosts the shop tabs: a ViewPager whose pages are ShopFragment instances, one per entry of the
 * shop_content string array, with a TabPageIndicator showing those entries as titles. The list API
 * address defaults to a built-in one and is replaced by a non-empty "shopApi" intent extra; the
 * fragments read it through getShopApi. onCreate's steps must run in order, since initBase makes
 * the adapter and initUi finds the views before initViewPage joins them.
 */
package com.fm1031.app.shop;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbefen.app.view.vi.TabPageIndicator;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.ImageDisplayOptionFactory;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShopHome extends FragmentActivity {

	public static final String TAG = "ShopHome";

	public String flag = "";
	public String productId = "";

	private View topV;
	private View bodyV;
	private TextView navLeftBtn;
	private TextView navTitleTv;
	private TextView navRightBtn;
	private ViewPager viewPager;
	private TabPageIndicator indicator;
	
	private String shopApi = "http://api.shopapp.example:81/v32/BusinessUser/lists";

	private ShopViewPagerAdapter adapter;

	public String getShopApi() {
		return shopApi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 引入布局
		setContentView(R.layout.shop_list_v);

		initBase();
		initUi();
		initViewPage();
		initData();
		initListen();

	}

	private String skinPkgName;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory
			.getInstance(2);

	private void initBase() {
		
		// Registered under TAG, the same key passed to BaseApp.exitActivity when the back key or
		// the left nav button is pressed.
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
		
		String shopApi = getIntent().getStringExtra("shopApi");
		
		// An empty or absent extra keeps the default address.
		if(!StringUtil.empty(shopApi)){
			this.shopApi = shopApi;
		}

		adapter = new ShopViewPagerAdapter(getSupportFragmentManager());

	}

	private void initUi() {

		skinPkgName = BaseApp.mApp.themePackageName;

		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		navRightBtn.setVisibility(View.GONE);
		topV = findViewById(R.id.top_v);
		bodyV = findViewById(R.id.body_v);

		viewPager = (ViewPager) findViewById(R.id.pager);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);

		// 换肤配置
		if (BaseApp.mApp.isOtherTheme) {
			topV.setBackgroundColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_nav_bg"));
			bodyV.setBackgroundColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_main_bg_two"));
		}
	}

	private void initViewPage() {

		viewPager.setAdapter(adapter);
		// Starts the indicator on the first tab.
		indicator.setViewPager(viewPager, 0);
	}

	private void initData() {

		// The title comes from a non-empty "shopTitle" extra, and otherwise falls back to the
		// built-in default.
		if (!StringUtil.empty(getIntent().getStringExtra("shopTitle"))) {
			navTitleTv.setText(getIntent().getStringExtra("shopTitle"));
		} else {
			navTitleTv.setText("特约商户");
		}

		// Runs on every creation of this activity, not on each tab change.
		RedHintHelper.markBusinessRead();
	}

	private void initListen() {

		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseApp.exitActivity(TAG);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			BaseApp.exitActivity(TAG);
		}

		// The back key still reaches the superclass after exitActivity has run.
		return super.onKeyDown(keyCode, event);
	}

	public class ShopViewPagerAdapter extends FragmentStatePagerAdapter {

		public ShopViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter may destroy a page and later recreate it, and that
			// recreation is when ShopFragment restores index from its saved state.
			return ShopFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			// The array is reread on each call, and getPageTitle indexes the same array, so every
			// page position has a matching title.
			final String[] content = getResources().getStringArray(R.array.shop_content);
			return content.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			final String[] content = getResources().getStringArray(R.array.shop_content);
			return content[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

	}

}

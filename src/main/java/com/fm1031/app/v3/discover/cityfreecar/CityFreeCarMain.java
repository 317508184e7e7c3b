/*
 * Builds the city free car main screen: a three-page swipeable pager for car owner, passenger and
 * nearby map lists, with a title indicator above it and a nav bar around it. The nav bar's left
 * button closes the screen and its right "+" button opens PubInfo. onCreate runs the init steps in
 * a fixed order. initBase reads the start page and creates the adapter, and initUI looks up the
 * views. Both must finish before initViewPage attaches the adapter and initListen wires the
 * buttons, or those steps would meet null fields.
 */
package com.fm1031.app.v3.discover.cityfreecar;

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
 * 都市顺风车主页面
 */
public class CityFreeCarMain extends FragmentActivity {

    /**
     * Key under which this activity is registered with the app manager, and which
     * BaseApp.exitActivity uses to close it.
     */
    public static final String TAG = "CityFreeCarMain";
    /**
     * DRIVER, PASSENGER and MAP are pager positions that getItem switches on and that the
     * "pub_type_index" extra selects.
     */
    public static final int DRIVER = 0;
    public static final int PASSENGER = 1;
    public static final int MAP = 2;

    private ViewPager mPager;// 页卡内容
    private LostFragmentAdapter mAdapter;
    private TextView navLeftBtn;
    private TextView navTitleTv;
    private TextView navRightBtn;

    /**
     * Page shown first. The 0 here is replaced in initBase by the intent extra.
     */
    private int curIndex = 0; // 0=车主
    View bodyV;
    View topV;
    protected String skinPkgName;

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
        // Without the extra the screen opens on PASSENGER, index 1; an extra of 0 opens the car
        // owner page.
        curIndex = getIntent().getIntExtra("pub_type_index", PASSENGER);
        mAdapter = new LostFragmentAdapter(getSupportFragmentManager());
    }

    private void initUI() {
        skinPkgName = BaseApp.mApp.themePackageName;
        bodyV = findViewById(R.id.body_v);
        topV = findViewById(R.id.top_v);
        // Skin colors apply only when a theme package is set and differs from this app's package;
        // otherwise the layout's own backgrounds stay.
        if (!StringUtil.empty(skinPkgName)) {// 皮肤处理
            if (!this.getPackageName().equals(skinPkgName)) {
                topV.setBackgroundColor(ReflectionUtil.color(CityFreeCarMain.this,skinPkgName,"v3_nav_bg"));
                bodyV.setBackgroundColor(ReflectionUtil.color(CityFreeCarMain.this,skinPkgName,"v3_main_bg"));
            }
        }
        navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
        navTitleTv = (TextView) findViewById(R.id.nav_title_tv);
        navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
        navRightBtn.setText(getString(R.string.ic_plus));
        mPager = (ViewPager) findViewById(R.id.pager);
    }

    private void initData() {
        navTitleTv.setText("都市顺风车");
    }

    @SuppressWarnings("deprecation")
    private void initViewPage() {
        // The adapter goes in before the indicator is bound and the current item is set. ViewPager
        // ignores setCurrentItem while it has no adapter pages.
        mPager.setAdapter(mAdapter);
        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        mPager.setCurrentItem(curIndex);
        // With three pages, a limit of 2 on each side keeps every page alive, so switching tabs
        // does not rebuild fragment views.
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

        // 发布
        navRightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(CityFreeCarMain.this,
                        PubInfo.class);
                startActivity(it);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued requests carrying this tag in the shared queue, so their callbacks are
        // not delivered once the screen is gone.
        AHttp.getRequestQueue().cancelAll(Integer.valueOf(1002));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes through the app manager, then the key still goes on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            BaseApp.exitActivity(TAG);
        }
        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------数据适配器

    class LostFragmentAdapter extends FragmentPagerAdapter implements
            TitleProvider {
        /**
         * Starts at TITLES.length (3), so the page count matches the titles.
         */
        private int mCount = TITLES.length;

        public LostFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public String getTitle(int position) {
            // Wraps the position modulo 3, e.g. position 4 gives TITLES[1], "乘客"; getPageTitle
            // below indexes directly without wrapping.
            return TITLES[position % TITLES.length];
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return TITLES[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment
            // for that position, so each page is built once. An unknown position falls back to a
            // passenger page.
            switch (position) {
                case DRIVER:
                    fragment = new CarOwnerFragment();
                    break;
                case PASSENGER:
                    fragment = new PassengerFragment();
                    break;
                case MAP:
                    fragment = new MapFragment();
                    break;

                default:
                    fragment = new PassengerFragment();
                    break;
            }
            return fragment;
        }


        @Override
        public int getCount() {
            return mCount;
        }

        public void setCount(int count) {
            // Accepts only 1 to 10 and ignores any other value; notifyDataSetChanged makes the
            // pager and indicator re-read the count.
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

    /**
     * Order must match the DRIVER, PASSENGER and MAP positions used in getItem.
     */
    private static final String[] TITLES = {"车主", "乘客", "附近"};
}

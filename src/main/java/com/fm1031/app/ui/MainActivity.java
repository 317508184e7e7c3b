/*
 * Builds the app's main screen: a TabActivity whose seven tabs each run their own activity,
 * switched by tag from a row of bottom RadioButtons. onCreate sets things up in a fixed order: it
 * registers with the app manager, builds the tabs, looks up the buttons and badge TextViews and
 * attaches their click handlers, then checks the home button and shows the home tab. Each onResume
 * recomputes the red badges from the RedHint and DiscoverHelper singletons. Other screens can also
 * call the public badge and tab methods on this instance. The skin package name held by BaseApp
 * decides whether some tab bar resources come from another package.
 */
package com.fm1031.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.activity.FmHomeActivity;
import com.fm1031.app.faq.FaqHome;
import com.fm1031.app.merchant.MerchantServerInternet;
import com.fm1031.app.msg.MsgMainActivity;
import com.fm1031.app.rout.Rout;
import com.fm1031.app.util.DiscoverHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.v3.discover.Discover;
import com.fm1031.app.v3.my.MyCenter;
import com.miroren.app.R;

/**
 * Hosts seven tabs whose content is each a separate activity launched from an Intent. The bottom
 * RadioButtons are the visible tab bar and switch tabs by tag.
 */
public class MainActivity extends TabActivity implements 
										TabHost.OnTabChangeListener{
	/**
	 * Tag of the FAQ tab. Like the TAB_ constants below, it is passed both to newTabSpec and to
	 * setCurrentTabByTag, and the two must match or the switch finds no tab.
	 */
	public static final String TAG_FAQ = "faq";

	/**
	 * Used both as the log tag and as the key under which initBase registers this instance with
	 * the app manager, so renaming it changes that key.
	 */
	public static final String TAG = "MainActivity";
	
	public static final String TAB_HOME = "home";
	public static final String TAB_ROUT = "rout";
	public static final String TAB_SERVICE = "service";
	public static final String TAB_MSG = "msg";
	public static final String TAB_DISCOVER = "discover";
	public static final String TAB_MYSELF = "myself";
	
	
	//当前的应用内导航栏标识
	public static String curNavInde = TAB_ROUT; 
	
	/**
	 * Assigned in initTabView; every tab switch goes through it by tag.
	 */
	private TabHost mTabHost;
	
	/**
	 * Bottom bar buttons, one per tab. They are only found in imitateTabClick, so nothing may
	 * touch them before initUI has run.
	 */
	private RadioButton discoverTabBtn;
	private RadioButton faqTabBtn;
	private RadioButton routTabBtn;
	private RadioButton mySelfBtn;
	private RadioButton homeTabBtn;
	private RadioButton serviceTabBtn;
	private RadioButton msgTabBtn;
	
	/**
	 * Red badge views beside the tab buttons, each toggled between VISIBLE and GONE, so a hidden
	 * badge takes no space. There is no badge view for the rout tab.
	 */
	private TextView homeTagTv;
	private TextView serviceTagTv;
	private TextView msgTagTv;
	private TextView faqTagTv;
	private TextView discoverTagTv;
	private TextView myTagTv;
	
	RadioGroup bottomGroup;
	
	/**
	 * Name of the current skin package, read from BaseApp when the buttons are set up.
	 */
	private String skinPkgName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_frame_v);
		initBase();
		initUI();
		// initData must come after initUI, because it checks buttons and switches the tab host,
		// and both are only assigned there.
		initData();
		initListen();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Badges are refreshed on every return to the foreground, not only at creation, so counts
		// changed on other screens show up here.
		initReadHint();
	}
	
	private void initBase() {
		// Registers this instance with the app-wide manager under the key TAG before any view is
		// touched.
		BaseApp.mApp.getAppManager().putActivity(TAG, this);
	}

	/**
	 * 初始化UI
	 */
	private void initUI(){
		// The tab host must be set up before the button handlers that switch it can be used.
		initTabView();
		imitateTabClick();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		discoverTabBtn.setChecked(false);
		faqTabBtn.setChecked(false);
		routTabBtn.setChecked(false);
		mySelfBtn.setChecked(false);
		// Only home starts checked, matching the tab selected on the next line.
		homeTabBtn.setChecked(true);
		serviceTabBtn.setChecked(false);
		msgTabBtn.setChecked(false);
		mTabHost.setCurrentTabByTag(TAB_HOME);
	}
	
	private void initListen(){
	}
	
	private void initTabView(){
		// TabActivity expects its host under the framework id android.R.id.tabhost, so the layout
		// must use that id.
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		
        // The first tab added becomes the current one, so home's activity starts here, before
        // initData selects it again by tag.
        TabHost.TabSpec spec0 = mTabHost.newTabSpec(TAB_HOME).setIndicator("")
        		.setContent(new Intent(this,FmHomeActivity.class));
        mTabHost.addTab(spec0);   
        
        // Tagged with the literal "rout", which equals TAB_ROUT; the rout handler finds this tab
        // only while the two stay equal.
        TabHost.TabSpec spec2 = mTabHost.newTabSpec("rout").setIndicator("")
        .setContent(new Intent(this,Rout.class));
        mTabHost.addTab(spec2);   
        
        TabHost.TabSpec spec1 = mTabHost.newTabSpec(TAG_FAQ).setIndicator("")
        		.setContent(new Intent(this,FaqHome.class));
        mTabHost.addTab(spec1);   
        
        TabHost.TabSpec spec5 = mTabHost.newTabSpec(TAB_SERVICE).setIndicator("")
        		.setContent(new Intent(this,MerchantServerInternet.class));
        mTabHost.addTab(spec5);   
        
        TabHost.TabSpec spec6 = mTabHost.newTabSpec(TAB_MSG).setIndicator("")
        		.setContent(new Intent(this,MsgMainActivity.class));
        mTabHost.addTab(spec6);   
        
        TabHost.TabSpec spec3 = mTabHost.newTabSpec(TAB_DISCOVER).setIndicator("")
        		.setContent(new Intent(this,Discover.class));
        mTabHost.addTab(spec3);   
        
        TabHost.TabSpec spec4 = mTabHost.newTabSpec(TAB_MYSELF).setIndicator("")
        		.setContent(new Intent(this,MyCenter.class));
        mTabHost.addTab(spec4);   
       
        // onTabChanged only logs, so all switching behaviour lives in the button handlers.
        mTabHost.setOnTabChangedListener(this);
	}
	
	/**
	 * 模拟Tab的点击事件
	 */
	private void imitateTabClick() {
		faqTabBtn = (RadioButton) findViewById(R.id.faq_tab_rb);
		discoverTabBtn = (RadioButton) findViewById(R.id.discover_tab_rb);
		mySelfBtn = (RadioButton) findViewById(R.id.myself_tab_rb);
		routTabBtn = (RadioButton) findViewById(R.id.rout_tab_rb);
		homeTabBtn = (RadioButton) findViewById(R.id.home_tab_rb);
		serviceTabBtn = (RadioButton) findViewById(R.id.service_tab_rb);
		msgTabBtn = (RadioButton) findViewById(R.id.msg_tab_rb);
		homeTagTv = (TextView) findViewById(R.id.home_new_tv);
		serviceTagTv = (TextView) findViewById(R.id.service_new_tv);
		msgTagTv = (TextView) findViewById(R.id.msg_new_tv);
		faqTagTv = (TextView) findViewById(R.id.faq_new_tv);
		discoverTagTv = (TextView) findViewById(R.id.discover_new_tv);
		myTagTv = (TextView) findViewById(R.id.myself_new_tv);
		
		bottomGroup = (RadioGroup) findViewById(R.id.tab_group_rg);
		
		//在进行应用自身换肤的情况下需要进行载入
		skinPkgName = BaseApp.mApp.themePackageName;	//获取当前的皮肤文件
		// Skin resources are loaded by name from the skin package only when a skin is set and it
		// is not this app itself; otherwise the layout's own resources stay. Only the group
		// background and four buttons (rout, faq, discover, myself) are re-skinned, while home,
		// service and msg keep their layout drawables.
		if( !StringUtil.empty(skinPkgName) && !this.getPackageName().equals(skinPkgName)){	//皮肤文件包名不为空（初始状态），且不是自身
			bottomGroup.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_tab_bottom_bg")); //图标背景色
			routTabBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "tab_selector_road"));	
			faqTabBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "tab_selector_faq"));	
			discoverTabBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "tab_selector_discover"));	
			mySelfBtn.setBackgroundDrawable(ReflectionUtil.drawable(this, skinPkgName, "tab_selector_me"));	
		}
		
		// Each handler checks its own button and unchecks the other six by hand before switching
		// tabs. Adding a tab means updating all seven handlers.
		faqTabBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				faqTabBtn.setChecked(true);
				discoverTabBtn.setChecked(false);
				routTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				homeTabBtn.setChecked(false);
				serviceTabBtn.setChecked(false);
				msgTabBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAG_FAQ);
			}
		});
		
		discoverTabBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				discoverTabBtn.setChecked(true);
				faqTabBtn.setChecked(false);
				routTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				homeTabBtn.setChecked(false);
				serviceTabBtn.setChecked(false);
				msgTabBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_DISCOVER);
			}
		});
		
		routTabBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				routTabBtn.setChecked(true);
				discoverTabBtn.setChecked(false);
				faqTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				homeTabBtn.setChecked(false);
				serviceTabBtn.setChecked(false);
				msgTabBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_ROUT);
			}
		});
		
		mySelfBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mySelfBtn.setChecked(true);
				discoverTabBtn.setChecked(false);
				faqTabBtn.setChecked(false);
				routTabBtn.setChecked(false);
				homeTabBtn.setChecked(false);
				serviceTabBtn.setChecked(false);
				msgTabBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_MYSELF);
			}
		});
		
		homeTabBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				homeTabBtn.setChecked(true);
				routTabBtn.setChecked(false);
				faqTabBtn.setChecked(false);
				serviceTabBtn.setChecked(false);
				msgTabBtn.setChecked(false);
				discoverTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_HOME);
			}
		});
		
		serviceTabBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				serviceTabBtn.setChecked(true);
				homeTabBtn.setChecked(false);
				routTabBtn.setChecked(false);
				faqTabBtn.setChecked(false);
				msgTabBtn.setChecked(false);
				discoverTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_SERVICE);
			}
		});
		
		msgTabBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				msgTabBtn.setChecked(true);
				homeTabBtn.setChecked(false);
				routTabBtn.setChecked(false);
				faqTabBtn.setChecked(false);
				serviceTabBtn.setChecked(false);
				discoverTabBtn.setChecked(false);
				mySelfBtn.setChecked(false);
				mTabHost.setCurrentTabByTag(TAB_MSG);
			}
		});
	}
	
	
	public void initReadHint() {
		RedHint hint = RedHint.getInstance();
		// The FAQ badge follows the message count: 3 shows it, 0 hides it.
		if (hint.message > 0) {
			faqTagTv.setVisibility(View.VISIBLE);			
		} else {
			faqTagTv.setVisibility(View.GONE);
		}
		if (hint.isDiscoverShow()) {
			discoverTagTv.setVisibility(View.VISIBLE);			
		} else {
			discoverTagTv.setVisibility(View.GONE);
		}
		if (hint.isMyShow()) {
			myTagTv.setVisibility(View.VISIBLE);			
		} else {
			myTagTv.setVisibility(View.GONE);
		}
		// The home tab shows the two hints its own page marks: new activities and new prizes.
		if (hint.isActivityShow || hint.isShakeGoodsShow) {
			homeTagTv.setVisibility(View.VISIBLE);			
		} else {
			homeTagTv.setVisibility(View.GONE);
		}
		// The service badge uses the same public method that other screens can call on their own.
		updateServiceRedHint();
	}
	
	/**
	 * Shows the personal centre: the myself tab, as if its button had been tapped.
	 */
	public void openDragLayout() {
		// performClick runs the listener set in imitateTabClick, so the button states and the
		// current tab change together. It needs onCreate to have run first, since mySelfBtn is
		// null until then.
		mySelfBtn.performClick();
	}
	
	/**
	 * The service tab's badge is on while any main discover entry still carries its new tag.
	 */
	public void updateServiceRedHint() {
		if (DiscoverHelper.getInstace().hasNews()) {
			serviceTagTv.setVisibility(View.VISIBLE);			
		} else {
			serviceTagTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows or hides the msg tab's badge; the message screen decides from its unread messages.
	 */
	public void showMyTag(boolean isShow) {
		if (isShow) {
			msgTagTv.setVisibility(View.VISIBLE);			
		} else {
			msgTagTv.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Only logs; it is registered as the host's listener in initTabView.
		Log.e(TAG,"------------onTabChange-----------");
	}
}

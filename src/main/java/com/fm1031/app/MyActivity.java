/*
 * Common activity base that finds the navigation bar's left, right and title views, routes their
 * clicks to the overridable leftBtnClick and rightBtnClick, and reports resume and pause to the
 * analytics agent. initUi must run before initListener, because the listeners are set on the views
 * it finds. BaseApp.mApp must exist, because initUi reads its theme package.
 */
package com.fm1031.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.util.Log;
import com.miroren.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AActivity;
import com.zm.telbefen.util.ALog;

public class MyActivity extends AActivity  {
	public static String TAG = "MyActivity";
	protected TextView navLeftBtn;
	protected TextView navRightBtn;
	protected TextView navTitleTv;
	protected String skinPkgName;
	public NewGsonRequest<?> getDataResponse;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void doBeforSetUI() {

	}


	
	@Override
	public void initUi() {
		super.initUi();
		skinPkgName = BaseApp.mApp.themePackageName;
		navLeftBtn = (TextView) findViewById(R.id.nav_left_btn);
		navRightBtn = (TextView) findViewById(R.id.nav_right_btn);
		navTitleTv = (TextView) findViewById(R.id.nav_title_tv);

	}

	@Override
	public void initListener() {
		super.initListener();
		navLeftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				leftBtnClick(v);
			}
		});
		navRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightBtnClick(v);
			}
		});
	}

	protected void onNetDisConnect() {
	}

	protected void onNetConnect() {
		ALog.e(TAG, "网络连接");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics session covers the time the screen is
		// in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	protected void rightBtnClick(final View v) {
		v.setClickable(false);
		// The default blocks repeat taps by keeping the button unclickable for 300 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				v.setClickable(true);
			}
		}, 300);
	}

	protected void leftBtnClick(View v) {
		Log.e(TAG,"----退出activity----"+this.getAApplication().getAppManager().size());
		// Removes this activity from the app manager by its simple class name; the manager's size
		// is logged before and after.
		this.getAApplication().getAppManager().removeActivity(this.getClass().getSimpleName());
		Log.e(TAG,"----退出activity----"+this.getAApplication().getAppManager().size());
	}


}

/*
 * Shows a sending screen: one second after setup, a circular progress bar climbs 5 points every 90
 * ms while a counter animates up to the number passed in the launching Intent. When the counter
 * finishes, the screen is retitled as sent and a toast appears. The progress loop is shared
 * between mUpdateHandler and the isBegining flag: startAddProgress posts ADD_PROGRESS, and the
 * handler calls it again only while the flag is set, so clearing the flag in resetPbar or in the
 * bar's completion callback ends the loop. A separate method can post the current user's details,
 * or anonymous defaults, to a server, and the nav right button opens a city-specific price-list
 * page.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.RiseNumberTextView;
import com.fm1031.app.util.ScreenUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.web.AdWebDetail;
import com.fm1031.app.widget.CircleProgressBar;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.util.ALog;

import java.util.Map;

public class PutMerchantActivity extends MyActivity implements View.OnClickListener {

	/**
	 * 进度条计时
	 */
	public static final int ADD_PROGRESS = 1;

	private View topV;
	private View bodyV;
	/**
	 * Assigned in initUi; resetPbar and initListener dereference it, so both need initUi to have
	 * run first.
	 */
	private CircleProgressBar mProgressBar;
	private TextView offerTv;

	/**
	 * 进度最大值
	 */
	private int max = 100;
	/**
	 * 当前进度值
	 */
	private int progress = 0;
	/**
	 * Gate for the progress loop: set by the delayed start in initUi, cleared by resetPbar and
	 * onComplete; an ADD_PROGRESS arriving while it is false does nothing, which ends the loop.
	 */
	private boolean isBegining = false;
	public static final String TAG = "CharserActivity";
	
	private String count = "";  //代驾人数
	private boolean isVisibile = true;

	/**
	 * The no-argument Handler constructor binds it to the thread that builds the activity, which
	 * is the main thread, so startAddProgress may update views from it.
	 */
	private Handler mUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_PROGRESS:
				if (isBegining) {
					startAddProgress();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.put_merchant_activity);
	}

	@Override
	public void initUi() {
		super.initUi();
		navLeftBtn.setVisibility(View.GONE);
		navTitleTv.setText("发送中...");
		navRightBtn.setVisibility(View.GONE);
		count = getIntent().getStringExtra("count");
		topV = findViewById(R.id.top_v);
		bodyV = findViewById(R.id.body_v);
		offerTv = (TextView) findViewById(R.id.dcv_offer_tv);
		final RiseNumberTextView rnTextView = (RiseNumberTextView) findViewById(R.id.dcv_call_btn);
		// Example: the extra "12" gives withNumber(12); a missing extra makes
		// Integer.valueOf(null) throw NumberFormatException, which is caught, so the screen still
		// opens and withNumber is skipped.
		try {
			rnTextView.withNumber(Integer.valueOf(count));
		} catch (Exception e) {
			e.printStackTrace();
		}
		rnTextView.setDuration(2000);
		// The bar and counter start 1000 ms after setup; at 5 points every 90 ms, the bar needs 20
		// steps, about 1.8 s, to go from 0 to 100, close to the counter's 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isBegining = true;
				startAddProgress();
				rnTextView.start();
			}
		}, 1000);
		// The sent state comes from the counter finishing, not the bar: new title, left button
		// shown with the ic_cancel text, then a toast.
		rnTextView.setOnEnd(new RiseNumberTextView.EndListener() {

			@Override
			public void onEndFinish() {
				navTitleTv.setText("发送成功");
				navLeftBtn.setText(R.string.ic_cancel);
				navLeftBtn.setVisibility(View.VISIBLE);
				Toast.makeText(PutMerchantActivity.this, "发送完毕", Toast.LENGTH_SHORT).show();
			}
		});

		mProgressBar = (CircleProgressBar) findViewById(R.id.dcv_loading_pbar);
		mProgressBar.setPathWidth(ScreenUtil.dip2px(this, 6));

		Log.i(TAG, "BaseApp.mApp.isOtherTheme:" + BaseApp.mApp.isOtherTheme);
		// Colours are looked up by name in the skin package only when the app-wide alternate theme
		// is on; otherwise the layout's own colours stay.
		if (BaseApp.mApp.isOtherTheme) {
			topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			offerTv.setTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_w_content"));
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		// Runs before super.onResume and stops any running loop, because it clears isBegining and
		// zeroes the bar on every resume.
		resetPbar();
		isVisibile = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isVisibile = false;
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	public void initData() {
		super.initData();
	}

	/**
	 * Zeroes the step counter and the bar and clears isBegining, so the next queued ADD_PROGRESS
	 * is ignored.
	 */
	private void resetPbar() {
		progress = 0;
		mProgressBar.reset();
		isBegining = false;
	}

	@Override
	public void initListener() {
		super.initListener();

		// onComplete zeroes the step counter, stops the loop and pins the bar at 99.
		mProgressBar.setAbOnProgressListener(new CircleProgressBar.AbOnProgressListener() {

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onComplete(int msg) {
				PutMerchantActivity.this.progress = 0;
				isBegining = false;
				mProgressBar.setProgress(99);
			}
		});

	}

	/**
	 * Adds 5 to progress, shows it, and schedules the next step 90 ms later, e.g. 0, 5, 10 and so
	 * on; it never checks max, so only isBegining stops the loop.
	 */
	public void startAddProgress() {
		progress += 5;
		mProgressBar.setProgress(progress);
		mUpdateHandler.sendEmptyMessageDelayed(ADD_PROGRESS, 90);
	}
	
	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			ALog.i(TAG, "response:" + response);
		}
	};
	
	/**
	 * Sends nothing while offline.
	 */
	private void getCurTypeData() {
		// 有网络时才发送
		if (NetUtil.isConnected(this, null)) {
			Map<String, String> params = AHttpParams.getInstance();
			UserUtil.initUser();
			MobileUser mobileUser = MobileUser.getInstance();
			// Real user fields are sent only if mobileUser is non-null and
			// StringUtil.isUserEmpty(mobileUser.id) returns true; otherwise zeros and the
			// anonymous name are sent. Appending "" turns a null field into the text "null".
			if (mobileUser != null && StringUtil.isUserEmpty(mobileUser.id)) {
				params.put("mobile", mobileUser.mobile + "");
				params.put("userName", mobileUser.userName + "");
				params.put("userId", mobileUser.id + "");
			} else {
				params.put("mobile", "0");
				params.put("userName", "匿名用户");
				params.put("userId", "0");
			}
			Log.d(TAG, " 获取代驾用户信息--"+"params is :" + params.toString());
			getDataResponse = new NewGsonRequest<String>(1, "http://api.service.example:81/v32/Driver/Add", 
					new TypeToken<String>(){
					}, responseListener, errorListener, params);
			// Marks the request as not cacheable, so each call goes to the network.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);

		// Opens the web page screen titled as a price list; the city SJZ gets its own page, and
		// every other city gets a second one.
		Intent it = new Intent(this, AdWebDetail.class);
		it.putExtra("title", "价目表");
		if (BaseApp.city == AppConfig.CityName.SJZ) {
			it.putExtra("cur_url", "http://www.service.example:81//t/down/daijia/jmb.html");
			Log.e(TAG, "--url--"+"http://www.service.example:81//t/down/daijia/jmb.html");
		} else {
			it.putExtra("cur_url", "http://www.service.example:81//t/down/daijia/djsj.html");
			Log.e(TAG, "--url--"+"http://www.service.example:81//t/down/daijia/djsj.html");
		}
		startActivity(it);
	}

}

/*
 * Runs a call button through a timed circular progress animation that ends by opening the phone
 * dialer, and posts the current user's details to a remote endpoint. Pressing the button sets
 * isBegining, sends the user data and calls startAddProgress. startAddProgress adds 5 to progress
 * and posts a handler message 90 ms later, and the handler calls it again only while isBegining is
 * true. When the bar reports completion, the listener clears the flag, which ends the loop, and
 * dials a number picked by city. The same user-data request is also sent from initData, and
 * onResume puts the button and bar back to idle.
 */
package com.fm1031.app.v3.discover.chasers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.AppConfig;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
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

public class CharserActivity extends MyActivity implements View.OnClickListener {
	public static final String TAG = "CharserActivity";
	public static final int ADD_PROGRESS = 1;

	private int max = 100;
	/**
	 * Percentage pushed to the progress bar, raised by 5 per tick and set back to 0 by resetPbar
	 * and by the completion callback.
	 */
	private int progress = 0;
	/**
	 * Keeps the tick loop going; once it turns false, the next pending message does nothing and
	 * the chain stops.
	 */
	private boolean isBegining = false;
	private boolean isVisibile = true;

	private View topV;
	private View bodyV;
	private TextView offerTv;
	private Button callBtn;
	private CircleProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_charser_v);
	}

	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		bodyV = findViewById(R.id.body_v);
		offerTv = (TextView) findViewById(R.id.dcv_offer_tv);
		callBtn = (Button) findViewById(R.id.dcv_call_btn);
		mProgressBar = (CircleProgressBar) findViewById(R.id.dcv_loading_pbar);

		Log.i(TAG, "BaseApp.mApp.isOtherTheme:" + BaseApp.mApp.isOtherTheme);
		if (BaseApp.mApp.isOtherTheme) {
			topV.setBackgroundColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_nav_bg"));
			bodyV.setBackgroundColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_main_bg"));
			offerTv.setTextColor(ReflectionUtil.color(getApplicationContext(),
					skinPkgName, "v3_font_w_content"));
		}

		callBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == callBtn) {
			callBtn.setText("正在呼叫");
			isBegining = true;
			getCurTypeData();
			startAddProgress();
			// With the button not clickable, a second tap cannot start a second tick chain, which
			// would post twice as many messages and fill the bar twice as fast.
			callBtn.setClickable(false);
		}
	}

	@Override
	protected void onResume() {
		// Coming back from the dialer restores the idle button and an empty bar so the user can
		// call again.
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

	public void initData() {
		super.initData();
		navTitleTv.setText("代驾");
		navRightBtn.setText(getString(R.string.ic_price_list));
		getCurTypeData();
		offerTv.setText("本服务由示例代驾提供");
	}

	/**
	 * Clearing isBegining here also stops any tick message that is still queued from scheduling
	 * another one.
	 */
	private void resetPbar() {
		callBtn.setText("呼叫");
		callBtn.setClickable(true);
		progress = 0;
		mProgressBar.reset();
		isBegining = false;
	}

	@Override
	public void initListener() {
		super.initListener();

		mProgressBar
				.setAbOnProgressListener(new CircleProgressBar.AbOnProgressListener() {
					@Override
					public void onProgress(int progress) {
					}

					@Override
					public void onComplete(int progress) {
						CharserActivity.this.progress = 0;
						isBegining = false;
						mProgressBar.setProgress(99);
						// The default number is dialed unless the current city is SJZ, which uses
						// its own number.
						String phoneNo = "4000000000";
						if (BaseApp.city == AppConfig.CityName.SJZ) {
							phoneNo = "4000000001";
						}
						Intent it = IntentFactory.getDialIntent(phoneNo);
						startActivity(it);
					}
				});
	}

	/**
	 * Each ADD_PROGRESS message advances the bar by one step, but only while a call is under way;
	 * otherwise nothing new is posted.
	 */
	private Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_PROGRESS:
				if (isBegining) {
					startAddProgress();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Going from 0 to 100 takes 20 steps: the first runs at once on the tap, and the other 19 come
	 * 90 ms apart, so about 1.7 s in all.
	 */
	public void startAddProgress() {
		progress += 5;
		mProgressBar.setProgress(progress);
		mUpdateHandler.sendEmptyMessageDelayed(ADD_PROGRESS, 90);
	}

	/**
	 * Does nothing when there is no network. With a logged-in user, it sends their mobile, name
	 * and id. With no user id, it sends "0" for mobile and id and an anonymous name instead.
	 */
	private void getCurTypeData() {
		if (NetUtil.isConnected(this, null)) {
			Map<String, String> params = AHttpParams.getInstance();

			UserUtil.initUser();
			MobileUser mobileUser = MobileUser.getInstance();
			if (mobileUser != null && !StringUtil.isUserEmpty(mobileUser.id)) {
				params.put("mobile", new StringBuilder().append(mobileUser.mobile).toString());
				params.put("userName", new StringBuilder().append(mobileUser.userName).toString());
				params.put("userId", new StringBuilder().append(mobileUser.id).toString());
			} else {
				params.put("mobile", "0");
				params.put("userName", "匿名用户");
				params.put("userId", "0");
			}

			Log.d(TAG, " 获取代驾用户信息--params is :" + params.toString());

			getDataResponse = new NewGsonRequest<String>(
					1, "http://api.drivehub.example:81/v32/Driver/Add",
					new TypeToken<String>() {
					}, responseListener, errorListener, params);
			// With caching off, every call reaches the server and is not answered from a stored
			// reply.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * The reply is only logged; nothing on screen depends on it.
	 */
	private Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			ALog.i(TAG, "response:" + response);
		}
	};

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		Intent it = new Intent(CharserActivity.this, AdWebDetail.class);
		it.putExtra("title", "价目表");
		if (BaseApp.city == AppConfig.CityName.SJZ) {
			it.putExtra("cur_url", "http://www.drivehub.example:81//t/down/daijia/jmb.html");
			Log.e(TAG, "--url--http://www.drivehub.example:81//t/down/daijia/jmb.html");
		} else {
			it.putExtra("cur_url", "http://www.drivehub.example:81//t/down/daijia/djsj.html");
			Log.e(TAG, "--url--http://www.drivehub.example:81//t/down/daijia/djsj.html");
		}
		startActivity(it);
	}
}

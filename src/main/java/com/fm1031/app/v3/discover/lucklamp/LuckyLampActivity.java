/*
 * Runs a timed reveal screen. A button press requests a text result from the server and starts a
 * Handler loop that fills a circular progress bar; when the bar reports completion, the stored
 * text goes to LuckyLampResultActivity. The response listener writes the shared result field, and
 * the loop runs only while isBegining is set. That flag is cleared on completion, in onPause and
 * in resetPbar, and onResume resets the bar and button so each visit starts from zero.
 */
package com.fm1031.app.v3.discover.lucklamp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.widget.CircleProgressBar;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

public class LuckyLampActivity extends MyActivity {
	
	public static final String TAG = LuckyLampActivity.class.getSimpleName();
	
	@ViewInject(click="btnClick", id = R.id.dcv_whisper_btn)
	Button whisperBtn;
	
	@ViewInject(id = R.id.dcv_loading_pbar)
	CircleProgressBar mProgressBar;
	
	private boolean isVisibile = true;
	private String result;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_luckylamp_v);
	}
	
	@Override
	public void initListener() {
		super.initListener();
		
		mProgressBar.setAbOnProgressListener(new CircleProgressBar.AbOnProgressListener() {
			@Override
			public void onProgress(int progress) { 
			}
			@Override
			public void onComplete(int progress) {
				// Clearing the flag first stops the handler loop from scheduling more steps; the
				// bar is then pinned at 99 and the result screen opens with whatever result holds
				// at that moment.
				isBegining = false;
				mProgressBar.setProgress(99);
				Intent it = new Intent(LuckyLampActivity.this, LuckyLampResultActivity.class);
				it.putExtra("result", result);
				startActivity(it);
			}
		});
	}
	
	@Override
	public void initData() {
		super.initData();
		
		// Fetches as soon as the screen loads, so a result can already be stored before the user
		// presses the button; the click fetches again.
		getCurTypeData();
	}
	
	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText(R.string.luck_title);
		navRightBtn.setVisibility(View.GONE);
	}
	
	private void getCurTypeData() {
		if (NetUtil.isConnected(LuckyLampActivity.this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			
			String api = "http://api.host.example:81/v32/FlashHeadlight/index";
			
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, api,// POST
					new TypeToken<JsonHolder<String>>() {}, 
					responseListener,
					errorListener, params);

			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}
	
	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			// A null response or any state other than 200 stores a fixed fallback message, so once
			// any response arrives the result screen gets some text.
			if (null != response && response.state == 200) {
				result = response.data;
			}else {
				result = "暂无数据";
			}
		}
	};
	
	private boolean isBegining = false;
	private int progress = 0;
	@Override
	protected void onPause() {
		isVisibile = false;
		isBegining = false;
		// Drops the queued step message so the loop cannot keep advancing the bar while the screen
		// is hidden.
		mUpdateHandler.removeMessages(1);
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	private void resetPbar() {
		whisperBtn.setText("密语");
		whisperBtn.setClickable(true);
		progress = 0;
		mProgressBar.reset();
		isBegining = false;
	}
	
	@Override
	protected void onResume() {
		resetPbar();
		isVisibile = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	public void btnClick(View v) {
		if (v == whisperBtn) {
			isBegining = true;
			getCurTypeData();
			startAddProgress();
			// Stays unclickable until resetPbar runs in onResume, so repeated taps cannot start a
			// second loop that would double the step rate.
			whisperBtn.setClickable(false);
		}
	}
	
	private Handler mUpdateHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (isBegining) {
					startAddProgress();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Each call adds 5 and queues message 1 after 90 ms; from zero, 20 steps reach 100, roughly
	 * 1.8 s.
	 */
	public void startAddProgress() {
		progress = progress + 5;
		mProgressBar.setProgress(progress);
		mUpdateHandler.sendEmptyMessageDelayed(1, 90);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {// 返回事件
			BaseApp.exitActivity("LuckyLampActivity");
		}
		return super.onKeyDown(keyCode, event);
	}
}

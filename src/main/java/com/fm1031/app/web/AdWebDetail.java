/*
 * Shows a web page whose address, title and share data arrive as the "cur_url", "title" and
 * "shareModel" intent extras. The back key and the left navigation button both step back through
 * the WebView's history first, and close the activity through BaseApp.exitActivity only once no
 * earlier page remains. A Handler shows or hides the progress bar depending on the message code it
 * receives.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.fm1031.app.util.StringUtil;
import com.miroren.app.R;

/**
 * 
 * @Description 获取广告详情 URL 加载后
 * 
 * 
 */

public class AdWebDetail extends AWebActivity {

	final public static String TAG = "AdWebDetail";
	private MobileUser user = MobileUser.getInstance();

	public final static int DESIGNATE_DDRIVE = 3;
	public final static int MY_ILLEGAL = 4;

	/**
	 * Message codes matched by the handler's switch: 1 hides the progress bar and 2 shows it. Any
	 * other code changes nothing.
	 */
	private final int PROGRESS_GONE = 1;
	private final int PROGRESS_SHOW = 2;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_web_usual_v);

	}
	
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// A missing extra leaves the matching field null; for example, an intent without "cur_url"
		// leaves mUrl null.
		titleStr = getIntent().getStringExtra("title");
		mUrl 	= getIntent().getStringExtra("cur_url");
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
	}

	@Override
	public void initData() {
		super.initData();

		// When the title extra is blank, the navigation title is set to an empty string.
		if (StringUtil.empty(titleStr)){
			navTitleTv.setText("");
		}

	}

	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}


	public void exitCurActivity() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result;

		// Returning true consumes the back key, so the activity stays open while history remains.
		// Other keys, and back on the first page, go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case PROGRESS_GONE:
					proBar.setVisibility(View.GONE);
					break;
					
				case PROGRESS_SHOW:
					proBar.setVisibility(View.VISIBLE);
					break;
					
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
}

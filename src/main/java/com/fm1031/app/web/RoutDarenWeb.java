/*
 * Shows a page loaded from a fixed endpoint with the AHttpParams map, under a fixed navigation
 * title. initWebView configures the WebView, attaches the JS bridge and both clients, and only
 * then loads the built address. The back key and left button step back through history before
 * closing through BaseApp.exitActivity. A Handler toggles the progress bar on message codes 1 and
 * 2.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.miroren.app.R;

import java.util.HashMap;

/**
 * 
 * @File RoutDarenWeb.java
 * 
 * @Description 路况达人 URL 加载后
 * 
 */

public class RoutDarenWeb extends AWebActivity {

	final public static String TAG = RoutDarenWeb.class.getSimpleName();
	private MobileUser user = MobileUser.getInstance();

	private final int PROGRESS_GONE = 1;
	private final int PROGRESS_SHOW = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_web_usual_v);

	}

	@Override
	public void initData() {
		super.initData();
		
		// The title is set unconditionally, so no intent extra can change it.
		navTitleTv.setText("路况达人榜");
		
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

		// Back is consumed while history remains; otherwise the superclass handles the key.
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
			// While the thread is interrupted, the bar is left unchanged, but super.handleMessage
			// still runs.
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

	@Override
	public void initWebView() {
		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is on, pages may open windows and zoom is off. The wide viewport combined
		// with overview mode fits the page to the screen width.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);

		// 设置适应屏幕大小
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);

		initJSConversation(mWebView);

		// Clients already stored in the fields take precedence over newly created defaults.
		if (null != myWebViewClient) {
			mWebView.setWebViewClient(myWebViewClient);
		} else {
			mWebView.setWebViewClient(new DefaultWebViewClient());
		}

		if (null != myWebChromeViewClient) {
			mWebView.setWebChromeClient(myWebChromeViewClient);
		} else {
			mWebView.setWebChromeClient(new DefaultWebChromeClient());
		}
		
		HashMap<String, String> params = AHttpParams.getInstance();

		// The address is built and loaded right here in a local variable, so mUrl is never set by
		// this screen.
		String tmpUrl = UrlProduce.getUrl("http://api.carinfo.example:81/v32/RoadCondition/master", params);
		loadurl(mWebView, tmpUrl);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
	}

}

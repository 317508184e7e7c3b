/*
 * Shows the page from the "cur_url" extra with the AHttpParams map and the current user id added,
 * starting with an empty title. The share button rebuilds the share model from the title currently
 * shown. Back steps through WebView history before closing through BaseApp.exitActivity.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ShareModel;
import com.miroren.app.R;

import java.util.HashMap;

/**
 * 
 * @File RoutSpeakerWeb.java
 * 
 * @Description 蜂窝之音 URL 加载后
 * 
 */

public class RoutSpeakerWeb extends AWebActivity {

	final public static String TAG = "RoutSpeakerWeb";
	private MobileUser mobileUser = MobileUser.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_web_usual_v);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		
		String urls = getIntent().getStringExtra("cur_url");
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		// The id is turned into text through + "", so id 12 is sent as "userId"="12".
		urlParams.put("userId", mobileUser.id + "");
		mUrl = UrlProduce.getUrl(urls, urlParams);
		titleStr = "";
		shareModel = (ShareModel) getIntent().getSerializableExtra("shareModel");
	}

	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}
	
	@Override
	protected void rightBtnClick(View v) {
		
		if (shareModel != null) {
			// navTitleTv is read at click time, so the share uses whatever title is showing then.
			// shareStr is the content followed directly by the url, with no separator.
			shareModel.title = navTitleTv.getText().toString();
			shareModel.content = shareModel.title;
			shareModel.shareStr = shareModel.content + shareModel.url;
		}
		
		super.rightBtnClick(v);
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

		// Returning true keeps the activity open while WebView history remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}

/*
 * Web screen that builds its page address from launch extras and walks back through web history
 * before it leaves. doGetBundleData only sets mUrl and titleStr. The title bar's left button and
 * the hardware back key both step back one page while the WebView has history.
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
import com.fm1031.app.util.UserUtil;
import com.miroren.app.R;

import java.util.HashMap;

/**
 * 年检缴费: web page of the annual vehicle inspection. Shows the page of the "cur_url" extra,
 * asked with the base params, id 0 and the user's id (0 for a guest), under the "cur_title"
 * extra.
 */
public class YearInspectionWeb extends AWebActivity {

	final public static String TAG = "YearInspectionWeb";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_web_usual_v);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();

		// The extra is passed to UrlProduce.getUrl as it is, even when it is absent.
		String urls = getIntent().getStringExtra("cur_url");
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id", "0");
		// A logged-in user's numeric id becomes text through string concatenation, so id 1234 is
		// sent as "1234"; a guest is sent as "0".
		if (UserUtil.isUserLogin()) {
			urlParams.put("uid", MobileUser.getInstance().id + "");
		} else {
			urlParams.put("uid", "0");
		}
		mUrl = UrlProduce.getUrl(urls, urlParams);
		titleStr = getIntent().getStringExtra("cur_title");
	}

	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}

	/**
	 * Steps back one page while the WebView has history, and hands TAG to BaseApp.exitActivity
	 * only on the first page.
	 */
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

		// The back key is consumed only when the WebView can go back; other keys, and back on the
		// first page, go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}

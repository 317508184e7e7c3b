/*
 * Shows an address and title taken as given from the "cur_url" and "cur_title" extras, with no
 * parameters added. The back key and the left button step back through history before closing the
 * activity.
 */
package com.fm1031.app.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.miroren.app.R;

/**
 * 
 * @Description 获取扫描 URL 加载后
 * 
 * 
 */

public class ScanResultWeb extends AWebActivity {

	final public static String TAG = "ScanResultWeb";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_web_usual_v);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		mUrl = getIntent().getStringExtra("cur_url");
		titleStr = getIntent().getStringExtra("cur_title");
	}

	@Override
	protected void leftBtnClick(View v) {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			BaseApp.exitActivity(TAG);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This acts only on the key-down action. The event still goes to the superclass
		// afterwards, whether or not there was history.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				BaseApp.exitActivity(TAG);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}

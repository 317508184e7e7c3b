/*
 * Shows the detail page of one notice, identified by the "notice_id" extra and fetched from a
 * fixed endpoint with the AHttpParams map plus that id. Leaving through the back key or the left
 * button first starts MainActivity if the app manager does not list it. This puts the user on the
 * main screen before this activity closes.
 */
package com.fm1031.app.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.UrlProduce;
import com.fm1031.app.AWebActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.ui.MainActivity;
import com.miroren.app.R;

import java.util.HashMap;

/**
 * 
 * @Description 公告详情 URL 加载后
 * 
 * 
 */

public class PushNoticeDetailWeb extends AWebActivity {

	final public static String TAG = "PushNoticeDetailWeb";
	

	private int noticeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v3_web_usual_v);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();

		// A missing extra gives id 0, which is still sent as "id"="0".
		noticeId = getIntent().getIntExtra("notice_id", 0);
		HashMap<String, String> urlParams = AHttpParams.getInstance();
		urlParams.put("id", noticeId + "");
		
		mUrl = UrlProduce.getUrl("http://api.carinfo.example:81/v32/Announce/detail", urlParams);
		
		titleStr = getString(R.string.notice_title);
	}

	@Override
	protected void leftBtnClick(View v) {
		exit();
	}

	@Override
	public void initData() {
		super.initData();
	}

	private void exit() {
		
		// This is checked by name against the app manager's list, so MainActivity is started only
		// when it is absent.
		if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) { // 若未运行
			Intent it = new Intent(this, MainActivity.class); // 跳转到主页
			startActivity(it);
		}
		
		BaseApp.exitActivity(TAG); 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// exit() runs on the key-down of back, and the event is then still passed on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
		}

		return super.onKeyDown(keyCode, event);
	}

}

/*
 * Shows the text passed in the "result" extra, and leaves through BaseApp.exitActivity with this
 * class's name on either the close button or the back key.
 */
package com.fm1031.app.v3.discover.lucklamp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.widget.LoadingDialog;
import com.miroren.app.R;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

public class LuckyLampResultActivity extends MyActivity {
	
	public static final String TAG = LuckyLampResultActivity.class.getSimpleName();
	
	@ViewInject(id=R.id.lamp_result_tv)
	TextView tvResult;
	
	@ViewInject(click="btnClick", id=R.id.lamp_result_close_btn)
	Button resultCloseBtn;
	
	private String result;
	private boolean isVisibile = true;
	
	private LoadingDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_luckylamp_result_v);		
	}
	
	@Override
	public void btnClick(View v) {
		if (v== resultCloseBtn) {
			BaseApp.exitActivity("LuckyLampResultActivity");
		}
	}

	@Override
	public void initListener() {
		
	}

	@Override
	public void initUi() {
		// Alpha 0 makes the close button's background fully transparent, so the button draws no
		// visible background of its own.
		resultCloseBtn.getBackground().setAlpha(0);
	}

	@Override
	public void initData() {
		super.initData();
		mProgressDialog = new LoadingDialog(LuckyLampResultActivity.this);
		mProgressDialog.setLoadText("正在闪大灯");
		// A missing extra gives null, which a TextView shows as empty text.
		result = getIntent().getStringExtra("result");
		tvResult.setText(result);
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		isVisibile = true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key's ACTION_DOWN (0) triggers the exit, so one press calls it once and
		// not again on release.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == 0) {// 返回事件
			BaseApp.exitActivity("LuckyLampResultActivity");
		}
		return super.onKeyDown(keyCode, event);
	}
}

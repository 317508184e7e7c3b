package com.fm1031.app.v3.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.web.ScanResultWeb;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.zm.telbefen.annotation.view.ViewInject;

/**
 * 扫一扫. Stand-in for the camera QR-code scanner (ZXing "Mipca" capture screen): the camera and
 * the decoder are a device, so here the scanned text is typed into the field (or handed in as
 * the "result" extra) and submitted. A web address opens in ScanResultWeb; any other text is
 * shown as it is.
 */
public class MipcaActivityCapture extends MyActivity {
	public static final String TAG = "MipcaActivityCapture";

	@ViewInject(id = R.id.mc_result_et)
	EditText resultEt;
	@ViewInject(click = "btnClick", id = R.id.mc_submit_btn)
	Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mipca_capture_v);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("扫一扫");
		navRightBtn.setVisibility(View.GONE);
		// A result handed in is handled at once, as if it had been submitted.
		String handedIn = getIntent().getStringExtra("result");
		if (!StringUtil.empty(handedIn)) {
			resultEt.setText(handedIn);
			handleDecode(handedIn);
		}
	}

	@Override
	public void btnClick(View v) {
		if (v == submitBtn) {
			handleDecode(resultEt.getText().toString().trim());
		}
	}

	/**
	 * 处理扫描结果
	 */
	private void handleDecode(String result) {
		Log.d(TAG, "scan result: " + result);
		// Input that is empty after trimming only gets a hint.
		if (StringUtil.empty(result)) {
			ToastFactory.toast(this, "请输入二维码内容", "info");
			return;
		}
		// The scheme check ignores case, but the text is passed on unchanged.
		String lower = result.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			Intent it = new Intent(this, ScanResultWeb.class);
			it.putExtra("cur_url", result);
			it.putExtra("cur_title", "扫描结果");
			startActivity(it);
			// The screen closes only after a web address. Plain text keeps it open so another code
			// can be entered.
			BaseApp.exitActivity(TAG);
		} else {
			new AlertDialog.Builder(this).setTitle("扫描结果").setMessage(result)
					.setPositiveButton("确定", null).show();
		}
	}
}

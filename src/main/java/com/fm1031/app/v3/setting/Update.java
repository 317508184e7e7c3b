/*
 * Version-update screen. A red label shows when RedHint.isUpdateShow is set. Tapping the check
 * button, if an update is flagged, no download is marked in progress and the API level is above
 * 10, asks the server for the package address. A non-null address is stored in apkPath and a
 * confirm dialog appears. Confirming marks "update_isUpLoading" in the KV store and starts
 * DownLoadService with that address.
 */
package com.fm1031.app.v3.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.download.DownLoadService;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHint;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

/**
 * 更新
 */
public class Update extends MyActivity implements View.OnClickListener {

	public static final String TAG = "Update";

	/** 新版提示 */
	@ViewInject(id = R.id.update_new_tv)
	TextView newTv;
	/** 导航栏 */
	View topV;
	/** 版本号 */
	Button versionBtn;
	/** 检查更新 */
	Button updateCheckBtn;
	/** 版本介绍 */
	Button introduceBtn;
	/** 支持我们 */
	Button supportBtn;
	/**
	 * Set in onResume; onClick and markUpdateRedHint both read it. newTv above is filled through
	 * the ViewInject annotation, not findViewById.
	 */
	private RedHint redHint;
	/**
	 * Filled by the getNewApk reply and read when the download starts.
	 */
	String apkPath;
	/**
	 * Download service intent, built when the user confirms.
	 */
	Intent service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		topV = findViewById(R.id.top_v);
		versionBtn = (Button) findViewById(R.id.ud_version_code_btn);
		updateCheckBtn = (Button) findViewById(R.id.ud_check_update_btn);
		introduceBtn = (Button) findViewById(R.id.ud_version_introduce_btn);
		supportBtn = (Button) findViewById(R.id.ud_support_us_btn);
		// With a foreign skin package, only the navigation bar is re-coloured.
		if (!StringUtil.empty(skinPkgName) && !this.getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName, "v3_nav_bg"));
		}
		updateCheckBtn.setOnClickListener(this);
		introduceBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == updateCheckBtn) { // 检测更新
			// Example: update flagged, no download flag, API 19 → getNewApk; with no update
			// flagged it only toasts "当前已是最新版本".
			if (redHint.isUpdateShow) {// 有更新
				// Set true when a download is confirmed, so later taps show a toast instead of
				// requesting again.
				if (BaseApp.mApp.kv.getBoolean("update_isUpLoading", false)) {
					ToastFactory.toast(this, R.string.roat_down_fm_tag, "info");
				} else {
					if (Build.VERSION.SDK_INT > 10) {
						getNewApk();
					} else {
						// Devices at API level 10 or lower cannot download here.
						ToastFactory.toast(this, "手机版本过低，请到官网下载更新", "success", false);
					}
				}
			} else {// 无更新
				ToastFactory.toast(this, "当前已是最新版本", "success", false);
			}
		} else if (v == introduceBtn) {
			// Static version-notes dialog whose single button just closes it.
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.update_dialog_title)
					.setMessage(R.string.fd_version_intro)
					.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		redHint = RedHint.getInstance();
		// Runs after redHint is assigned so the label matches the current flag on each return to
		// the screen.
		markUpdateRedHint();// 新版提示
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("版本升级");
		navRightBtn.setVisibility(View.GONE);
	}

	/** 新版提示 */
	private void markUpdateRedHint() {
		if (redHint.isUpdateShow) {
			newTv.setVisibility(View.VISIBLE);
		} else {
			newTv.setVisibility(View.GONE);
		}
	}
	
	public void getNewApk() {
		HashMap<String, String> params = AHttpParams.getInstance();
		NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<>(
				1,
				"http://api.appserver.example:81/v32/RedHint/Download",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						// Only a reply with non-null data shows the dialog; otherwise nothing is
						// shown.
						if (null != response && null != response.data) {
							apkPath = response.data;
							showDialog();// 下载apk提示
						}
					}

				}, null, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 下载apk提示
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(R.string.dialog_new_apk_tag);
		builder.setTitle("提示");
		builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.i(TAG, "onClick" + which);
				// The flag is committed before the service starts, so the in-progress check in
				// onClick sees it.
				BaseApp.mApp.kv.put("update_isUpLoading", true);
				BaseApp.mApp.kv.commit();
				service = new Intent(Update.this, DownLoadService.class);
				// The "url" extra is added only when an address was received.
				if (null != apkPath) {
					service.putExtra("url", apkPath);
				}
				startService(service);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Not cancelable, so the user must pick 更新 or 取消.
		builder.setCancelable(false).create().show();
	}
	
}

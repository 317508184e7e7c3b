/*
 * Shows the description of one reported place from the intent extras and lets the user who
 * reported it delete it. The right button appears only when UserUtil.isMyself(uid) is true.
 * Tapping it asks for confirmation, and only "是" calls del. del uses the loading dialog created in
 * initData, so initData must have run before any delete. del posts userId and id to the delete
 * endpoint and leaves the screen on state 200; otherwise it shows the server's message or a
 * fallback.
 */
package com.fm1031.app.v3.discover.illegal.often;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.Map;

/**
 * 违章多发点详情: the text of one reported place (extras "id", "uid" = the reporter's user id,
 * "content"). The reporter can delete the report here.
 */
public class IllegalInfoDetail extends MyActivity {
	public static final String TAG = "IllegalInfoDetail";

	@ViewInject(id = R.id.iid_content_tv)
	TextView contentTv;

	private int id;
	private int uid;
	private String content;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_often_detail_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Missing numeric extras default to 0.
		id = getIntent().getIntExtra("id", 0);
		uid = getIntent().getIntExtra("uid", 0);
		content = getIntent().getStringExtra("content");
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("违章多发详情");
		// A null or blank description, or one that reads "null", is shown as "暂无描述".
		contentTv.setText(StringUtil.getRealStr(content, "暂无描述"));
		// Only the user who reported the place may delete it.
		if (UserUtil.isMyself(uid)) {
			navRightBtn.setText("删除");
			navRightBtn.setVisibility(View.VISIBLE);
		} else {
			navRightBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() {
		super.initData();
		loadingDialog = new LoadingDialog(this);
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		new AlertDialog.Builder(this).setTitle("确认").setMessage("确定删除本条信息吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						del();
					}
				}).setNegativeButton("否", null).show();
	}

	/**
	 * The userId sent is the signed-in user's, read from MobileUser when del runs. The report
	 * itself is identified by the id from the intent.
	 */
	private void del() {
		if (!NetUtil.isConnected(this, navRightBtn)) {
			return;
		}
		// del is only reached from the confirm dialog, after initData has created this dialog.
		loadingDialog.setLoadText("正在删除");
		loadingDialog.show();
		Map<String, String> params = AHttpParams.getInstance();
		params.put("userId", MobileUser.getInstance().id + "");
		params.put("id", id + "");
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.service.example:81/v32/Weizhang/deletePeccancyAddress",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						loadingDialog.dismiss();
						if (response != null && response.state == 200) {
							ToastFactory.toast(IllegalInfoDetail.this, "删除成功", "success");
							BaseApp.exitActivity(TAG);
						} else {
							// Logs the whole response, then shows msg, or "删除失败" when msg is null,
							// blank or "null".
							Log.d(TAG, "del --response：" + response);
							String msg = response == null ? null : response.msg;
							ToastFactory.toast(IllegalInfoDetail.this, StringUtil.getRealStr(msg, "删除失败"), "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a request failure the dialog closes and a toast appears. The right
						// button stays visible, so the user can try again.
						loadingDialog.dismiss();
						ToastFactory.toast(IllegalInfoDetail.this, "删除失败", "error");
					}
				}, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}
}

/*
 * Collects a report of a place where violations happen often and posts it to the server. Tapping
 * the type row opens a single-choice dialog that stores the choice in type as index + 1. The top
 * bar's right button runs doPost. doPost checks the fields with filter, shows the progress dialog,
 * disables the button and sends a POST with the user, the type, both texts and the current
 * coordinates. Both listeners hide the progress dialog and enable the button again. A response
 * with state 200 closes the screen; any other outcome shows the server's message or a fixed
 * failure text.
 */
package com.fm1031.app.v3.discover.illegal.often;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.Map;

/**
 * 违章多发点上报: report a place where violations happen often. The user picks the kind of
 * violation (type 1-10, the same codes IllegalOffenPlace draws icons for), names the place and
 * describes it; the report is posted with the current location and then shows on the map.
 */
public class AddIllegalOffenPlace extends APubActivity {
	public static final String TAG = "AddIllegalOffenPlace";

	/** Violation kinds; index + 1 is the type code sent to the server. */
	public static final String[] ILLEGAL_TYPES = { "违法停车", "超速", "闯红灯", "不按导向车道行驶", "不系安全带",
			"占用非机动车道", "逆行", "违法倒车", "开车打手机", "其他" };

	@ViewInject(id = R.id.aiop_type_ll, click = "btnClick")
	LinearLayout typeLl;
	@ViewInject(id = R.id.aiop_type_tv)
	TextView typeTv;
	@ViewInject(id = R.id.aiop_address_et)
	EditText addressEt;
	@ViewInject(id = R.id.aiop_content_et)
	EditText contentEt;

	/**
	 * Filled in doGetBundleData after UserUtil.initUser; its id and name are sent with the report.
	 */
	private MobileUser mobileUser;
	/** Chosen type code (1-10); 0 while none is chosen. */
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.illegal_often_add_v);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("违章多发上报");
		navRightBtn.setText("提交");
	}

	@Override
	public void btnClick(View v) {
		if (v == typeLl) {
			ViewUtils.setKeyboardVisible(contentEt, false);
			// The checked row is type - 1. With nothing chosen (type 0) this is -1, so no row is
			// checked. Picking "超速" (which 1) sets type to 2.
			new AlertDialog.Builder(this).setTitle("违章类型")
					.setSingleChoiceItems(ILLEGAL_TYPES, type - 1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							type = which + 1;
							typeTv.setText(ILLEGAL_TYPES[which]);
							dialog.dismiss();
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		doPost();
	}

	@Override
	public boolean filter() {
		// Checking against the array's length also rejects 0, the value held before any choice is
		// made.
		if (type < 1 || type > ILLEGAL_TYPES.length) {
			ToastFactory.toast(this, "请选择违章类型", "error");
			return false;
		}
		// emptyAll also rejects a place made only of spaces or typed as "null", while the content
		// check below only trims.
		if (StringUtil.emptyAll(addressEt.getText().toString())) {
			ToastFactory.toast(this, "地点不能为空", "error");
			return false;
		}
		if (TextUtils.isEmpty(contentEt.getText().toString().trim())) {
			ToastFactory.toast(this, R.string.qdh_content_null, "error");
			return false;
		}
		return true;
	}

	@Override
	public void doPost() {
		// Returns before any UI change, so the button stays enabled when a field is invalid or the
		// network check fails.
		if (!filter() || !NetUtil.isConnected(this, navRightBtn)) {
			return;
		}
		ViewUtils.setKeyboardVisible(contentEt, false);
		postDataPgb.setLoadText("正在提交");
		postDataPgb.show();
		// Stays disabled until one of the listeners answers, so a second tap cannot send the
		// report again while this one is pending.
		navRightBtn.setEnabled(false);
		Map<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("userName", StringUtil.getRealStr(mobileUser.userName, ""));
		params.put("type", type + "");
		params.put("address", addressEt.getText().toString().trim());
		params.put("content", contentEt.getText().toString().trim());
		// The coordinates come from LocationUtil when the report is sent.
		params.put("longitude", LocationUtil.getLongitude(this) + "");
		params.put("latitude", LocationUtil.getLatitude(this) + "");
		Log.e(TAG, "http 请求参数 " + params.toString());
		// Method 1 is POST. The reply is parsed as JsonHolder<String>, and only its state and msg
		// are read.
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.service.example:81/v32/Weizhang/addPeccancyAddressPic",
				new TypeToken<JsonHolder<String>>() {
				}, responseListener, postErrorListener, params);
		// Not cached, so each submit goes to the server.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			postDataPgb.dismiss();
			navRightBtn.setEnabled(true);
			// State 200 means the report was accepted; the screen is then left through
			// BaseApp.exitActivity(TAG).
			if (response != null && response.state == 200) {
				ToastFactory.toast(AddIllegalOffenPlace.this, "上报成功", "success");
				BaseApp.exitActivity(TAG);
			} else {
				// A null response, or a msg that is blank or "null", falls back to "上报失败".
				String msg = response == null ? null : response.msg;
				ToastFactory.toast(AddIllegalOffenPlace.this, StringUtil.getRealStr(msg, "上报失败"), "error");
			}
		}
	};

	private Response.ErrorListener postErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Network and parse errors restore the same UI as a failed response but always show
			// the fixed message.
			postDataPgb.dismiss();
			navRightBtn.setEnabled(true);
			ToastFactory.toast(AddIllegalOffenPlace.this, "上报失败", "error");
		}
	};
}

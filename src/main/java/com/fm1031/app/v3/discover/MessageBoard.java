/*
 * Runs a form where the user writes a message for the traffic police board, with a name and an
 * optional mobile number, and posts it to the server. doGetBundleData loads the current
 * MobileUser, which initUi and doPost both read, so it has to run before them. The submit button
 * goes through rightBtnClick to doPost. doPost calls filter, locks the button and sends the
 * request. One of the two listeners then reports the outcome and unlocks the button.
 */
package com.fm1031.app.v3.discover;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.IconFontTextView;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.util.Map;

/**
 * 交警留言板
 */
public class MessageBoard extends APubActivity {
	public static final String TAG = "MessageBoard";

	/**
	 * The click attribute on the two row layouts below sends taps on those rows to btnClick.
	 */
	@ViewInject(id = R.id.aliv_name_et)
	EditText nameEt;
	@ViewInject(id = R.id.aliv_tel_et)
	EditText telEt;
	@ViewInject(id = R.id.aliv_name_c_rl, click = "btnClick")
	RelativeLayout nameRl;
	@ViewInject(id = R.id.aliv_tel_rl, click = "btnClick")
	RelativeLayout telRl;
	@ViewInject(id = R.id.aliv_msg_et)
	EditText contentEt;

	LoadingDialog mProgressDialog;
	/**
	 * Set in doGetBundleData. It supplies the prefilled phone number and the userId that is
	 * posted.
	 */
	MobileUser mobileUser;
	private boolean isVisibile = true; // 界面是否可见

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_police_message_board);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
		// Opens the keyboard on the name field, so the name is the first thing typed.
		ViewUtils.showKeyboard(nameEt);
	}

	@Override
	public void initUi() {
		super.initUi();
		navTitleTv.setText("交警留言板");
		((IconFontTextView) navRightBtn).setText("提交");
		// Prefills the phone field with the stored mobile number. The user can still change or
		// clear it.
		telEt.setText(mobileUser.mobile);
		mProgressDialog = new LoadingDialog(this);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}

	@Override
	public void initListener() {
		super.initListener();
	}

	@Override
	public void btnClick(View v) {
		// Compares by reference against the injected layouts. A tap anywhere on a row moves focus
		// into that row's field.
		if (v == nameRl) {
			nameEt.requestFocus();
		} else if (v == telRl) {
			telEt.requestFocus();
		}
	}

	@Override
	public void doPost() {
		if (!filter()) {
			return;
		}
		// Hides the keyboard before the progress dialog appears, so the dialog is not covered.
		ViewUtils.setKeyboardVisible(contentEt, false);
		postDataPgb.setLoadText("正在发布");
		postDataPgb.show();
		// The submit button stays disabled while the request runs, so repeated taps cannot post
		// twice. The error listener and the response listener enable it again.
		navRightBtn.setEnabled(false);
		Map<String, String> params = AHttpParams.getInstance();
		// Appending "" turns each value into a string. An empty field is sent as an empty string.
		params.put("userId", mobileUser.id + "");
		params.put("content", contentEt.getText().toString());
		params.put("name", nameEt.getText() + "");
		params.put("mobile", telEt.getText() + "");

		Log.e(TAG, "http 请求参数 " + params.toString());
		// Method 1 is POST in Volley's numbering. The reply is parsed as a JsonHolder<String> and
		// sent to responseListener or errorListener.
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.app-server.example:81/v32/TrafficPolice/AddMessage",
				new TypeToken<JsonHolder<String>>() {
				}, responseListener, errorListener, params);
		// Turns off caching, so each submit reaches the server.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		isVisibile = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}

	/**
	 * Checks fields in order and stops at the first failure, with exactly one toast. Content must
	 * not be empty, and its trimmed text must measure at least 20 by StringUtil.strLength, so a
	 * value of 19 is rejected. The name must not be empty. The phone may be empty, but if it has
	 * text it must pass isMobileNO.
	 */
	@Override
	public boolean filter() {
		boolean result = false;
		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(this, R.string.qdh_content_null, "error");
			return result;
		}
		if (StringUtil.strLength(contentEt.getText().toString().trim()) < 20) {
			ToastFactory.toast(this, "发布内容不得少于10个字", "error");
			return result;
		}
		String nameStr = nameEt.getText().toString();
		if (TextUtils.isEmpty(nameStr)) {
			ToastFactory.toast(this, "姓名不能为空", "error");
			return result;
		}
		String telStr = telEt.getText().toString();
		if (!StringUtil.emptyAll(telStr) && !StringUtil.isMobileNO(telStr)) {
			ToastFactory.toast(this, "请输入正确联系方式", "error");
			return result;
		}
		result = true;
		return result;
	}

	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			// Only state 200 counts as success. A null body or any other state follows the failure
			// path.
			if (response != null && response.state == 200) {
				ToastFactory.toast(MessageBoard.this, "发布成功", "success");
				// Passes this class's simple name to BaseApp.exitActivity.
				BaseApp.exitActivity(MessageBoard.class.getSimpleName());
				navRightBtn.setEnabled(true);
			} else {
				postDataPgb.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(MessageBoard.this, "发布失败", "error");
			}
		}

	};

	// 错误监听
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			// A transport or parse error gets the same handling as a rejected reply: dismiss,
			// unlock and show a failure toast.
			postDataPgb.dismiss();
			navRightBtn.setEnabled(true);
			ToastFactory.toast(MessageBoard.this, "发布失败", "error");
		}
	};

}

/*
 * Binds a mobile number to the signed-in account in two steps. The code button checks the number
 * with checkPhone, asks VcodeUtil to send a code and starts a 60-second countdown that keeps the
 * button disabled. The right button runs filter, which checks the number again and reads the code.
 * doPost then sends userId, mobile and code. doPost reads the phone and code fields that
 * checkPhone and filter write, so it must only run after filter passes. onDestroy cancels the
 * countdown.
 */
package com.fm1031.app.v3.my;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.member.PersonInfoBean;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.ModifyUserInfoHelper;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.VcodeUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 绑定手机：asks for a verification code sent to the number (User/checkMobile, via VcodeUtil),
 * then binds the number with the code (User/bindMobile). On success the number goes into the
 * signed-in user and the cached profile that MyPersonInfo shows, and the screen closes.
 */
public class BindPhone extends APubActivity {
	public static final String TAG = "BindPhone";
	/** 验证码重发间隔 */
	private static final int CODE_WAIT_MS = 60 * 1000;

	@ViewInject(id = R.id.bp_phone_et)
	EditText phoneEt;
	@ViewInject(id = R.id.bp_code_et)
	EditText codeEt;
	@ViewInject(click = "btnClick", id = R.id.bp_get_code_btn)
	Button getCodeBtn;

	/**
	 * Its id is sent with both requests, and its mobile is replaced when the binding succeeds.
	 */
	private MobileUser user = MobileUser.getInstance();
	private String phone;
	private String code;
	private CountDownTimer codeTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_phone_v);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("绑定手机");
		navRightBtn.setText("绑定");
		UserUtil.initUser();
		// Fills in a number that is already bound, so the user can keep it or type a new one.
		if (!StringUtil.empty(user.mobile)) {
			phoneEt.setText(user.mobile);
		}
	}

	@Override
	public void btnClick(View v) {
		if (v == getCodeBtn) {
			if (checkPhone()) {
				// startCodeTimer runs as soon as this call returns, so the button is locked for 60
				// s from the tap.
				VcodeUtil.requstGetVcode(user.id + "", phone);
				startCodeTimer();
			}
		}
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		if (filter()) {
			doPost();
		}
	}

	private boolean checkPhone() {
		phone = phoneEt.getText().toString().trim();
		if (StringUtil.empty(phone)) {
			ToastFactory.toast(this, "手机号码不能为空", "info");
			return false;
		}
		if (!StringUtil.isMobile(phone)) {
			ToastFactory.toast(this, "手机号码有误", "error");
			return false;
		}
		return true;
	}

	private void startCodeTimer() {
		getCodeBtn.setEnabled(false);
		// Ticks once a second. The first tick shows 60 (60000 / 1000). onFinish enables the button
		// again and restores its label.
		codeTimer = new CountDownTimer(CODE_WAIT_MS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				getCodeBtn.setEnabled(true);
				getCodeBtn.setText("获取验证码");
			}
		};
		codeTimer.start();
	}

	@Override
	public boolean filter() {
		// Reads the number again, so the number that gets bound is the one in the field now, even
		// if it changed after the code was sent.
		if (!checkPhone()) {
			return false;
		}
		code = codeEt.getText().toString().trim();
		if (StringUtil.empty(code)) {
			ToastFactory.toast(this, "验证码不能为空", "info");
			return false;
		}
		return true;
	}

	@Override
	public void doPost() {
		// No view is passed to NetUtil here, and the net_busy toast is shown when the check fails.
		if (!NetUtil.isConnected(this, null)) {
			ToastFactory.toast(this, R.string.net_busy, "error");
			return;
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", user.id + "");
		params.put("mobile", phone);
		params.put("code", code);
		Log.d(TAG, " params is :" + params.toString());
		postDataPgb.setLoadText("正在绑定");
		postDataPgb.show();
		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.carservice.example:81/v32/User/bindMobile",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						postDataPgb.dismiss();
						// On success the number is stored in three places: the in-memory user, its
						// saved serialized copy, and the cached profile when one exists.
						if (response != null && response.state == 200) {
							user.mobile = phone;
							UserUtil.saveUserSerializableStr(user);
							PersonInfoBean personInfo = ModifyUserInfoHelper.getPersonInfo();
							if (personInfo != null) {
								personInfo.mobile = phone;
							}
							ToastFactory.toast(BindPhone.this, "绑定成功", "success");
							BaseApp.exitActivity(TAG);
						} else {
							// A null response or an empty msg falls back to "绑定失败". Unlike
							// getRealStr, this check shows a msg of "null" as it is.
							String s = (response != null && !StringUtil.empty(response.msg)) ? response.msg : "绑定失败";
							ToastFactory.toast(BindPhone.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						ToastFactory.toast(BindPhone.this, R.string.net_data_error, "error");
					}
				}, params);
		getDataResponse.setShouldCache(false);
		// Tag 1001 lets the request queue cancel this request by tag.
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from touching the button after the screen is gone.
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		super.onDestroy();
	}
}

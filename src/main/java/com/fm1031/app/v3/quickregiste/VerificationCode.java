/*
 * Shows the screen where a user types the code sent to the phone number passed in the "phone"
 * extra. A text watcher turns the navigation "验证" button on and off, and pressing it runs
 * validate() and then doCheck(). doCheck() posts the code and mobile number; when the server
 * replies with state 200, it opens RegisterAddMore with the number and closes this screen. The
 * bottom link goes to Register instead.
 */
package com.fm1031.app.v3.quickregiste;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.member.Register;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.HashMap;

public class VerificationCode extends APubActivity {
	public final static String TAG = "VerificationCode";
	
	@ViewInject(id = R.id.input_verification_code_et)
	EditText codeEditText;
	@ViewInject(id = R.id.hint)
	TextView hint;
	@ViewInject(id = R.id.bottomViewHolder)
	LinearLayout bottomViewHolder;
	@ViewInject(click = "btnClick", id = R.id.bottom_quick_registe)
	TextView quickRegiste;

	/**
	 * Filled only by validate(), so doCheck() must run after validate() or it sends a stale or
	 * null code.
	 */
	private String codeString;
	private String phoneString;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_enter_captcha_v_input_verification_code);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("输入验证码");
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("验证");
	
		hint.setText(R.string.quick_code_lable_t);
		bottomViewHolder.setVisibility(View.VISIBLE);
		loadingDialog = new LoadingDialog(this);
		// getStringExtra gives null when the extra is missing. The value is later sent under the
		// key "mobile" and also forwarded to RegisterAddMore.
		phoneString = getIntent().getStringExtra("phone");
		// The field starts empty, so the verify button starts disabled until the watcher sees
		// text.
		ViewUtils.setNavRightFontBtnUnable(navRightBtn);
		codeEditText.addTextChangedListener(watcher);
	}

	@Override
	protected void rightBtnClick(View v) {
		// validate() stores the trimmed-free field text in codeString before doCheck() reads it.
		if (validate()) {
			doCheck();
		}
	}

	@Override
	public void btnClick(View v) {
		if (v == quickRegiste) {
			Intent intent = new Intent(this, Register.class);
			startActivity(intent);
			BaseApp.exitActivity("VerificationCode");
		}
	}

	private void doCheck() {
		// With no connection the method does nothing here, so no dialog is shown and no request is
		// queued.
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("code", codeString);
			params.put("mobile", phoneString);
			Log.d(TAG, "请求参数 " + params.toString());
			loadingDialog.setLoadText(R.string.ec_code_load_text);
			loadingDialog.show();
			// 1 = POST
			getDataResponse = new GsonRequest<JsonHolder<HashMap<String, String>>>(
					1,
					"http://api.example:81/v31/ForgetPass/CheckCode",
					new TypeToken<JsonHolder<HashMap<String, String>>>() {
					},
					new Response.Listener<JsonHolder<HashMap<String, String>>>() {
						@Override
						public void onResponse(
								JsonHolder<HashMap<String, String>> response) {
							// Dismissed before branching so the dialog closes on both success and
							// failure replies.
							loadingDialog.dismiss();
							Log.i(TAG, String.valueOf(response));
							// A null response also falls to the else branch, which passes a null
							// msg along with the fallback text "数据异常".
							if (response != null && response.state == 200) {
								// 手机号验证通过 跳转到用户信息注册界面
								Intent intent = new Intent(VerificationCode.this,
										RegisterAddMore.class);
								intent.putExtra("mobile", phoneString);

								startActivity(intent);
								BaseApp.exitActivity(TAG);
							} else {
								ToastFactory.toast(
										VerificationCode.this,
										StringUtil.getRealStr(response == null ? null : response.msg,
												"数据异常"), "error");
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Network or parse failures show a generic toast and close the dialog,
							// leaving the user on this screen to retry.
							ToastFactory.toast(VerificationCode.this,
									R.string.net_data_error, "error");
							loadingDialog.dismiss();
						}
					}, params);
			getDataResponse.setTag(1001);
			// Caching is off, so each check reaches the server instead of reusing an earlier
			// reply.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	private boolean validate() {
		boolean can = false;
		codeString = codeEditText.getText().toString();
		if (StringUtil.empty(codeString)) {
			ToastFactory.toast(this, R.string.ec_code_toast_code_null,
					"info", false);
		} else {
			Log.d(TAG, "长度：" + codeString.length());
			// Only a minimum length is checked. For example, "123" (3) is rejected and "1234" (4)
			// passes. There is no upper limit and no digit check.
			if (codeString.length() < 4) {
				ToastFactory.toast(this, R.string.ec_code_toast_code_error,
						"error", false);
			} else {
				Log.d(TAG, "验证码格式正确");
				can = true;
			}
		}
		return can;
	}
	
	/**
	 * 监听验证码不为空
	 */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field's whole text rather than the change arguments. A single space counts
			// as non-empty and enables the button, although validate() still checks length.
			if("".equals(codeEditText.getText().toString())){
				ViewUtils.setNavRightFontBtnUnable(navRightBtn);
			}else{
				ViewUtils.setNavRightFontBtnAble(navRightBtn);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void doPost() {

	}

	@Override
	public boolean filter() {
		return false;
	}
}

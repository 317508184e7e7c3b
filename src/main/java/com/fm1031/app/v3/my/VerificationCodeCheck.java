/*
 * Lets the user type the verification code and check its length locally, then posts it with the
 * phone number from the launching intent to the server's code check. If the server accepts it, the
 * screen opens ReSetPwd with that number and passes its own name to BaseApp.exitActivity. initData
 * stores the phone number. The right navigation button then runs validate, which stores the typed
 * code in codeString, and only after that does doCheck read the code and send it.
 */
package com.fm1031.app.v3.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.v3.setting.ReSetPwd;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 验证码验证,通过后进入重置密码页面
 */
public class VerificationCodeCheck extends APubActivity{

	public static final String TAG="VerificationCodeCheck";
	
	/**
	 * Binds this field to the code input view in the layout set in onCreate.
	 */
	@ViewInject(id=R.id.input_verification_code_et,click="btnClick")
	EditText codeEditText;
	
	/**
	 * phoneString holds the "phone" extra read in initData. codeString is overwritten on every
	 * validate call, and doCheck reads whatever value the last call stored.
	 */
	private String phoneString,codeString;
	
	private LoadingDialog loadingDialog;
	
	private KV kv;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_enter_captcha_v_input_verification_code);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("输入验证码");
		// A background resource of 0 removes the button's drawable, so only the "验证" text shows.
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("验证");
		
		kv = new KV(this);

		loadingDialog = new LoadingDialog(this);
		phoneString = getIntent().getStringExtra("phone");
	}

	@Override
	public void doPost() {
		
	}
	
	@Override
	protected void rightBtnClick(View v) {
		// validate must run first because it is the only place codeString is filled from the input
		// field.
		if (validate()) {
			doCheck();
		}
	}
	
	
	@Override
	public boolean filter() {
		return false;
	}


	/**
	 * 提交验证码校验
	 */
	private void doCheck() {
		// If the connectivity check fails, the method returns without building a request or
		// showing the loading dialog.
		if (NetUtil.isConnected(this, null)) {
			HashMap<String, String> params= AHttpParams.getInstance();
			
			params.put("code", codeString);
			params.put("mobile", phoneString);
			
			Log.d(TAG, "请求参数 "+params.toString());
			loadingDialog.setLoadText(R.string.ec_code_load_text);
			loadingDialog.show();

			getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
																		"http://api.server.example:81/v32/ForgetPass/CheckCode",
																		new TypeToken<JsonHolder<String>>() {
																		}, new Response.Listener<JsonHolder<String>>() {

																			@Override
																			public void onResponse(JsonHolder<String> response) {
																				loadingDialog.dismiss();

																				// Only a non-null response with state 200 counts as
																				// success. Any other state, or a null response,
																				// falls through to the error toast.
																				if (response != null && response.state == 200) {

																					Intent it = new Intent(VerificationCodeCheck.this,ReSetPwd.class);
																					it.putExtra("mobile", phoneString);
																					startActivity(it);
																					
																					BaseApp.exitActivity("VerificationCodeCheck");

																				} else {
																					// For example, a failed state with data set to a
																					// server message shows that message, while a null
																					// response or empty data shows "数据异常".
																					final String str = (response != null && !StringUtil.empty(response.data)) ? response.data : "数据异常";
																					
																					ToastFactory.toast(VerificationCodeCheck.this, str, "error");

																				}
																			}
																		}, new Response.ErrorListener() {

																			@Override
																			public void onErrorResponse(VolleyError error) {
																				
																				// Transport errors never reach onResponse, so the
																				// loading dialog is dismissed here as well.
																				ToastFactory.toast(VerificationCodeCheck.this,R.string.net_busy,"error");
																				loadingDialog.dismiss();

																			}
																		}, params);

			getDataResponse.setTag(1001);
			// Caching is disabled so each code check actually reaches the server instead of
			// reusing an earlier reply.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);

		} 
	}
	
	/**
	 * 判断验证码格式是否正确
	 */
	private boolean validate() {
		boolean b=false;
		codeString = codeEditText.getText().toString();
		
		if (StringUtil.empty(codeString)) {
			ToastFactory.toast(this, R.string.ec_code_toast_code_null,"info",false);
		} else {
			Log.d(TAG, "长度：" + codeString.length());
			// Any non-empty code shorter than 4 characters is rejected, so "123" fails and "1234"
			// passes. Length is the only check: there is no upper limit and no digit test.
			if (codeString.length()<4) {
				ToastFactory.toast(this, R.string.ec_code_toast_code_error,"error",false);
			}else {
				Log.d(TAG, "验证码格式正确");
				b=true;
			}
		}
		return b;
	}



}

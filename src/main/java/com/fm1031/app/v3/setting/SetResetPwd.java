/*
 * Screen where a logged-in user changes their password. Tapping the navigation bar's right button
 * ("完成") goes through rightBtnClick, doPost and resetPwdBtnListener, which runs validate. If
 * validation passes, doResetPwd sends the user id, old password and new password. On a reply with
 * state 200, the new password is passed through UserUtil.encryptPwd, saved under "password" in the
 * KV store and the screen closes. The kv store is created in initData and must exist before a
 * reply arrives.
 */
package com.fm1031.app.v3.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * <pre>
 * 重设密码
 * </pre>
 */
public class SetResetPwd extends APubActivity {

	public static final String TAG = "SetResetPwd";

	View bodyV;
	View topV;
	TextView oldPwdTag;
	EditText oldPwdEt;
	TextView newPwdTag;
	EditText newPwdEt;
	TextView surePwdTag;
	EditText confirmPwdEt;

	/**
	 * Supplies the id sent as "userId".
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	// 用户输入的密码
	private String pwdStr;
	/**
	 * pwdStr and this field are set only by validate, after the empty check passes; the request
	 * and success handler read the EditTexts again instead.
	 */
	private String pwdConfirmStr;

	/**
	 * Created in initData; the success listener writes the encrypted new password here.
	 */
	private KV kv;// 本地存储插件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_reset_pwd_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		oldPwdTag = (TextView) findViewById(R.id.old_pwd_tag_tv);
		oldPwdEt = (EditText) findViewById(R.id.srp_old_pwd_et);
		newPwdTag = (TextView) findViewById(R.id.new_pwd_tag_tv);
		newPwdEt = (EditText) findViewById(R.id.srp_new_pwd_et);
		surePwdTag = (TextView) findViewById(R.id.sure_pwd_tag_tv);
		confirmPwdEt = (EditText) findViewById(R.id.srp_confirm_et);

		// Re-colours the screen only when a skin package is named and differs from this app's
		// package; each colour is looked up by resource name in that package.
		if (!StringUtil.empty(skinPkgName)
				&& !this.getPackageName().equals(skinPkgName)) {
			bodyV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this, skinPkgName,
					"v3_nav_bg"));
			oldPwdTag.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_item_n"));
			newPwdTag.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_item_n"));
			surePwdTag.setBackgroundColor(ReflectionUtil.color(this,
					skinPkgName, "v3_item_n"));
			// One colour is shared by all three field labels.
			int tagColor = ReflectionUtil.color(this, skinPkgName,
					"v3_font_l_content");
			oldPwdTag.setTextColor(tagColor);
			newPwdTag.setTextColor(tagColor);
			surePwdTag.setTextColor(tagColor);
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("修改密码");
		// Resource 0 clears the button background so it shows only the "完成" text.
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("完成");
		kv = new KV(this);
	}

	/**
	 * 验证输入密码
	 * 
	 * @return true - pass validation false - not passed
	 */
	private boolean validate() {
		// Checks run in order and stop at the first failure, which toasts and returns false: all
		// three fields non-empty, then new equals confirm, then length within 6..16. Example:
		// "abc12" typed in both new fields passes the match check, then fails on length 5.
		if (TextUtils.isEmpty(oldPwdEt.getText())
				|| TextUtils.isEmpty(confirmPwdEt.getText())
				|| TextUtils.isEmpty(newPwdEt.getText())) {
			ToastFactory.toast(this, "密码不能为空", "error");
			return false;
		}
		pwdStr = newPwdEt.getText().toString();
		pwdConfirmStr = confirmPwdEt.getText().toString();
		int pwdLen = StringUtil.strLength(pwdStr);
		// Compared before the length check, so a short mismatched pair reports the mismatch rather
		// than the length.
		if (!pwdStr.equals(pwdConfirmStr)) {
			ToastFactory
					.toast(this, R.string.rsp_pwd_error, "error");
			return false;
		}
		// Both bounds are inclusive: lengths of 6 and 16, as measured by StringUtil.strLength,
		// pass.
		if (pwdLen < 6 || pwdLen > 16) {
			ToastFactory.toast(this, R.string.reg_pwd_length_tag,
					"error");
			return false;
		}
		return true;
	}

	public void resetPwdBtnListener() {
		if (validate()) {

			// 收起软键盘
			ViewUtils.setKeyboardVisible(oldPwdEt, false);

			// Each path out of doResetPwd dismisses this dialog: no network, error callback, or
			// response callback.
			postDataPgb.show();
			doResetPwd();
		}
	}

	/**
	 * 修改密码网络请求
	 */
	private void doResetPwd() {
		// With no connection it returns without sending, so only the dialog is undone.
		if (!NetUtil.isConnected(this, null)) {
			postDataPgb.dismiss();
			return;
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		// Appending "" turns each value, including the numeric id, into a String.
		params.put("userId", mobileUser.id + "");
		params.put("password", oldPwdEt.getText() + "");
		params.put("newPassword", newPwdEt.getText() + "");

		// Logs only the parameter names, not the values.
		Log.i(TAG, params.keySet().toString());
		// The reply is parsed into JsonHolder<String> through the TypeToken; replies go to
		// responseListener, and a failed request toasts "修改失败" and hides the dialog.
		getDataResponse = new NewGsonRequest<>(1, "http://api.appserver.example:81/v32/User/modifyPassword",
				new TypeToken<JsonHolder<String>>() {
				}, responseListener(), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(SetResetPwd.this, "修改失败","error");
						postDataPgb.dismiss();
						return;
					}
				}, params);
		// Turns off caching so each attempt makes a fresh request.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * 修改密码网络请求结果监听器
	 */
	private Response.Listener<JsonHolder<String>> responseListener() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				postDataPgb.dismiss();
				// Success requires a non-null reply with state exactly 200; any other state toasts
				// failure and keeps the screen open.
				if (null != response && response.state == 200) {
					// Re-reads the field rather than pwdStr and stores only the encrypted form.
					String pwd = newPwdEt.getText().toString();
					pwd = UserUtil.encryptPwd(pwd);
					kv.put("password", pwd);
					kv.commit();
					ToastFactory.toast(SetResetPwd.this, "修改成功",
							"success");
					// Closes this screen by the same string as TAG.
					BaseApp.exitActivity("SetResetPwd");
				} else {
					ToastFactory.toast(SetResetPwd.this, "修改失败","error");
				}
				return;
			}
		};
	}

	@Override
	public void doPost() {
		// Entry point for submitting; it runs only the validation and request chain.
		resetPwdBtnListener();
	}

	@Override
	protected void rightBtnClick(View v) {
		// The navigation "完成" button submits the form.
		doPost();
	}

	@Override
	public boolean filter() {
		return false;
	}

}

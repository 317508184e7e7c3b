/*
 * Starts password recovery from a phone number. The right nav button checks that the field is
 * non-empty and at least 11 characters long. If the device is online, it then posts the trimmed
 * number to the send-code endpoint while a loading dialog is shown. On state 200 it opens
 * VerificationCodeCheck with the number and closes itself. Otherwise it shows the server's message
 * in a dialog that offers to call support, or a generic toast. The left button goes back to Login,
 * while doPost and filter do nothing.
 */
package com.fm1031.app.member;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.IntentFactory;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.v3.my.VerificationCodeCheck;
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
 * 密码找回
 */
public class FindPwdRight extends APubActivity {

	public static final String TAG = "FindPwdRight";

	@ViewInject(id = R.id.fpw_user_name_telephoneNumber_right_et)
	EditText telephoneNumberEt;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_right_v);
	}

	@Override
	public void initData() {
		super.initData();

		navTitleTv.setText("找回密码");
		navRightBtn.setText("下一步");

		loadingDialog = new LoadingDialog(this);

		ViewUtils.showKeyboard(telephoneNumberEt);
	}

	@Override
	protected void leftBtnClick(View v) {
		// Back opens Login explicitly and then closes this screen by its tag.
		Intent it = new Intent(this, Login.class);
		startActivity(it);
		BaseApp.exitActivity(TAG);
	}

	@Override
	protected void rightBtnClick(View v) {
		doMoblicChecktheUser();
	}

	@Override
	public void doPost() {
	}

	@Override
	public boolean filter() {
		return false;
	}

	private void doMoblicChecktheUser() {
		if (!phoneNumValidate()) {
			return;
		}
		// When offline, nothing is sent and no message is shown.
		if (NetUtil.isConnected(this, null)) {

			HashMap<String, String> params = AHttpParams.getInstance();
			// The number is trimmed for the request, but the untrimmed text is what goes on to the
			// next screen.
			params.put("mobile", telephoneNumberEt.getText().toString().trim());
			loadingDialog.setLoadText("正在核对手机号");

			loadingDialog.show();
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.service.example:81/v32/ForgetPass/SendCode",
					new TypeToken<JsonHolder<String>>() {
					}, new Response.Listener<JsonHolder<String>>() {

						@Override
						public void onResponse(JsonHolder<String> response) {
							loadingDialog.dismiss();
							if (null != response && 200 == response.state) {
								Intent it = new Intent(FindPwdRight.this, VerificationCodeCheck.class);
								it.putExtra("phone", telephoneNumberEt.getText().toString());
								startActivity(it);
								BaseApp.exitActivity("FindPwdRight");
							} else if (null != response && !StringUtil.empty(response.data)) {
								tagDialog(response.data);
							} else {
								ToastFactory.toast(FindPwdRight.this, "数据异常", "error");
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError arg0) {
							loadingDialog.dismiss();
							ToastFactory.toast(FindPwdRight.this, R.string.net_busy, "error");

						}
					}, params);
			getDataResponse.setTag(1001);

			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);

		}

	}

	/**
	 * Returns true only for a non-empty field of at least 11 characters; each toast call passes
	 * false as its last argument.
	 */
	private boolean phoneNumValidate() {
		boolean validate = false;
		String phoneString = telephoneNumberEt.getText().toString();
		if (StringUtil.empty(phoneString)) {
			ToastFactory.toast(this, R.string.om_toast_tel_null, "info", false);
		} else {
			Log.d(TAG, "长度：" + phoneString.length());
			// Only the length is checked and any character counts, so "12345678901" passes, ten
			// digits fail, and spaces are included.
			if (phoneString.length() < 11) {
				ToastFactory.toast(this, R.string.om_toast_tel_error, "error", false);
			} else {
				Log.d(TAG, "电话号码正确");
				validate = true;
			}
		}

		return validate;

	}

	/**
	 * 显示提示信息，可选择拨打客服
	 * 
	 * @param tagStr
	 *            提示内容
	 */
	private void tagDialog(String tagStr) {
		// One listener only dismisses the dialog and the other starts a dial intent for the
		// support number.
		DialogFactory.getConfirmDialog(this, "提示", tagStr, "拨打客服", "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent it = IntentFactory.getDialIntent("400-00-00000");
				startActivity(it);
			}
		}, true).show();
	}
}

/*
 * Lets a user who arrived with a mobile number fill in a username, password, sex and city, checks
 * the input, and sends it all to the register endpoint. initData reads the mobile number from the
 * launching Intent. The city comes back from the CitySelect screen through onActivityResult, and
 * the sex comes from a single-choice dialog. The nav right button calls doPost, which runs filter
 * first. filter also fills the uName and password fields that the request and the success handler
 * read. On success the returned user is copied into the MobileUser singleton, stored in the app
 * key-value store, and the activity is closed.
 */
package com.fm1031.app.v3.quickregiste;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.http.AHttpParams;
import com.fm1031.app.member.CitySelect;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.telbefen.app.im.util.MD5;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.my.GsonRequest;

import java.util.HashMap;

/**
 * <p>Description:vip用户手机号快速注册,并补充用户信息</p>
 */
public class RegisterAddMore extends APubActivity{
	/**
	 * Request code for the CitySelect screen, matched in onActivityResult.
	 */
	private final static int REQUEST_CODE = 0;
	public final static String TAG = "RegisterAddMore";
	/**
	 * Shared user object that convertToThis fills on success; saveUser2Local and the token
	 * handling read from it afterwards.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	@ViewInject(id=R.id.reg_user_name_tv) EditText uNameEt;
	@ViewInject(id=R.id.reg_pwd_et) EditText pwdEt;
	@ViewInject(id=R.id.reg_show_city_tv) TextView cityShowTv;
	@ViewInject(id=R.id.reg_show_sex_tv) TextView sexShowTv;
	@ViewInject(click="btnClick",id=R.id.reg_select_city_btn) RelativeLayout citySelectBtn;
	@ViewInject(click="btnClick",id=R.id.reg_select_sex_btn) RelativeLayout sexSelectBtn;
	private String uName;
	private String cityCode;
	private String password;
	private String[] sexTypes;
	/**
	 * Index of the chosen dialog item, so reopening the dialog preselects the last choice.
	 */
	private int curIndex = 0;
	/**
	 * Value sent as "sex": index 0 sends "1" and any other index sends "2". The default "1"
	 * matches index 0 when the dialog is never opened.
	 */
	private String sexStr = "1";
	private String mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_v);
	}
	
	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}

	@Override
	public void initData() {
		super.initData();
		// Same array resource the dialog lists, so a dialog position indexes both.
		sexTypes = getResources().getStringArray(R.array.sex_type);
		navTitleTv.setText("补充信息");
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("完成");
		//接收手机号注册获取的手机号
		mobile =getIntent().getStringExtra("mobile");
	}
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == REQUEST_CODE&&requestCode==REQUEST_CODE) {
			if (data != null) {
				// Set only when the picker returns data. Otherwise cityCode stays null
				// (selectCityListener clears it) and filter blocks posting.
				String cityName = data.getStringExtra("city_name");
				cityCode =	data.getStringExtra("city_code");
				cityShowTv.setText(cityName);
			}
		}
	}
	@Override
	public void btnClick(View v) {
		if (v == citySelectBtn) {
			this.selectCityListener();
		}
		else if (v == sexSelectBtn) {
			this.selectSexListener();
		}
		
	}
	public void selectSexListener() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.sex);
		builder.setSingleChoiceItems(R.array.sex_type, curIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						curIndex = position;
						Log.i(TAG, position+"");
						sexShowTv.setText(sexTypes[position]+"");
						if (position == 0) {
							sexStr = "1";
						}else {
							sexStr = "2";
						}
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
	public void selectCityListener() {
		// Cleared before picking, so backing out of the picker without a result makes filter
		// report the city as missing.
		cityCode = null;
		cityShowTv.setFocusable(true);
		cityShowTv.setFocusableInTouchMode(true);
		cityShowTv.requestFocus();
		Intent intent = new Intent(RegisterAddMore.this,  CitySelect.class);
		startActivityForResult(intent, REQUEST_CODE);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	@Override
	public void doPost() {
		// filter must pass first; it also assigns uName and password, which the params below use.
		if (this.filter()) {
			postDataPgb.show();
			ViewUtils.setKeyboardVisible(uNameEt, false);
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userName", uName);
			params.put("password", password);
			params.put("sex", sexStr);
			params.put("cityCode", cityCode);
			params.put("resLatitude",
					String.valueOf(LocationUtil.getLatitude(this)));
			params.put("resLongitude",
					String.valueOf(LocationUtil.getLongitude(this)));
			params.put("origin", "1");
			params.put("deviceToken", BaseApp.mApp.udid);
			params.put("deviceNumber", BaseApp.mApp.udid);
			params.put("mobile",mobile+"");
			// Copy, so the password is removed from the logged map only and still goes in the
			// request.
			HashMap<String, String> logParams = new HashMap<String, String>(params);
			logParams.remove("password");
			Log.d(TAG, " 注册请求参数:"+logParams.toString());
			// 1 = POST
			getDataResponse = new GsonRequest<JsonHolder<User>>(
					1, 
					"http://api.example:81/v31/User/register", 
					new TypeToken<JsonHolder<User>>() {},
					responseListener(),
					errorListener, params);
			// Caching is turned off for this request.
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);}
	}
	
	private Response.Listener<JsonHolder<User>> responseListener() {
		return new Response.Listener<JsonHolder<User>>() {
			@Override
			public void onResponse(JsonHolder<User> response) {
				postDataPgb.dismiss();
				// Success needs both state 200 and a non-null data object. Otherwise the server
				// msg is shown, or a generic failure string if msg is empty.
				if ((response.state ==200)&&(response.data!=null)) {
					// Must run before saveUser2Local, which reads cityCode from the updated
					// singleton.
					mobileUser.convertToThis(response.data);
					ToastFactory.toast(RegisterAddMore.this, R.string.reg_success, "success", false);
					saveUser2Local();
					// The stored value is the returned token decrypted with the lowercase MD5 hex
					// of the password typed in filter.
					BaseApp.mApp.kv.put("short_dev_num", AESHelper.getDecryptStr(MD5.getMD5Str(password).toLowerCase(), mobileUser.token));
					BaseApp.mApp.kv.put("s_token", mobileUser.shortDevNum);
					BaseApp.mApp.kv.commit();
					// Closes this screen through the app's activity registry, after all key-value
					// writes are committed.
					BaseApp.exitActivity("RegisterAddMore");
				} else {
					String failedMsg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
							: response.msg;
					ToastFactory.toast(RegisterAddMore.this, failedMsg, "failed", false);
				}
			}
		};
	}

	private void saveUser2Local() {
		Log.d(TAG, "save userinof to local "+uName);
		BaseApp.mApp.kv.put("userName", uName);
		BaseApp.mApp.kv.put("password", password);
		if (mobileUser != null) {
			BaseApp.mApp.kv.put("city_code", mobileUser.cityCode);
		}
		BaseApp.mApp.kv.commit();
		UserUtil.saveUserSerializableStr(mobileUser);
	}
	@Override
	public boolean filter() {
		boolean canPost = false;
		if (TextUtils.isEmpty(uNameEt.getText())) {
			ToastFactory.toast(this, R.string.user_not_null, "error");
		} else {
			uName = uNameEt.getText().toString().trim();
			if (!StringUtil.isEnorCh(uName)) {
				ToastFactory.toast(this, R.string.reg_uname_tag, "error");
			} else {
				// Length comes from StringUtil.strLength, not String.length. For example, a
				// measured length of 3 fails the 4 to 20 range.
				int peNameLen = StringUtil.strLength(uName);
				if (peNameLen < 4 || peNameLen > 20) {
					ToastFactory.toast(this, R.string.reg_uname_length_tag, "error");
				} 
				else if(peNameLen == 11 && StringUtil.isMobile(uName)){
					ToastFactory.toast(this, R.string.reg_uname_is_mobile_tag, "error");
				}
				else {
					if (TextUtils.isEmpty(pwdEt.getText())) {
						ToastFactory.toast(this, R.string.login_pwd_null_tag, "error");
					} else {
						password = pwdEt.getText().toString().trim();
						// Counted after trimming. For example, "  abc12  " trims to 5 characters
						// and fails, while "abc123" passes with 6.
						int pwdLen = password.length();
						if (pwdLen < 6 || pwdLen > 16) {
							ToastFactory.toast(this, R.string.reg_pwd_length_tag, "error");
						} else {
							if (cityCode == null) {
								ToastFactory.toast(this, R.string.reg_city_null, "error");
							} else {
								canPost = true;
							}
						}
					}
				}
			}
		}
		return canPost;
	}
}

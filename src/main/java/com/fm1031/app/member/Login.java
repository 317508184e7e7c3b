/*
 * Logs a member in with a user name and password and then syncs road-report settings. The right
 * nav button calls doPost, which runs filter, posts the credentials with location and device data,
 * and hands the reply to responseListener. On success the shared MobileUser is filled, the
 * credentials are saved for autoFillUserInfo, and a handler message starts getRoadConfigData. That
 * request's listener merges the server values into the stored "reportOption" flags. errorListener
 * serves both requests.
 */
package com.fm1031.app.member;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.socket.NewSocketManage;
import com.telbefen.app.im.util.MD5;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.User;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.DeviceInfo;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RedHintHelper;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UUIDHelper;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.Serializable;
import java.util.HashMap;

public class Login extends APubActivity implements View.OnClickListener{
	
	/**
	 * Passed to BaseApp.exitActivity after opening the register or find-password screen and after
	 * a successful login.
	 */
	public static final String TAG = Login.class.getSimpleName();
	LinearLayout bodyV;
	RelativeLayout topV;
	RelativeLayout nameV;
	RelativeLayout passwordV;
	TextView uNameTag;
	TextView pwdTag;
	EditText uNameEt;
	EditText pwdEt;
	TextView findPwdBtn;//找回密码
	TextView quickRegBtn;//快速注册
	/**
	 * Set by filter from the trimmed field text, sent by doPost, saved by saveUser2Local, and used
	 * to derive the token key on success.
	 */
	private String password,uName;

	/**
	 * The success listener fills this shared instance through convertToThis. Later steps read its
	 * token, shortDevNum, cityCode and id.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Both the login and the road-config requests use this listener, so a failed road-config
	 * request also dismisses the dialog and shows the login-failed toast.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			postDataPgb.dismiss();
			ToastFactory.toast(Login.this, "登录失败", "failed", false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_v);
	}
	@Override
	public void initUi() {
		super.initUi();
		topV = (RelativeLayout) findViewById(R.id.telbefen_head_container);
		bodyV = (LinearLayout) findViewById(R.id.body_rl);
		nameV = (RelativeLayout) findViewById(R.id.user_rl);
		passwordV = (RelativeLayout) findViewById(R.id.password_rl);
		uNameTag = (TextView) findViewById(R.id.reg_user_name_tag);
		pwdTag  = (TextView) findViewById(R.id.reg_pwd_tag);
		uNameEt = (EditText) findViewById(R.id.lgn_user_name_tv);
		pwdEt = (EditText) findViewById(R.id.lgn_pwd_et);
		findPwdBtn = (TextView) findViewById(R.id.lgn_find_pwd_btn);
		quickRegBtn = (TextView) findViewById(R.id.lgn_quick_reg_btn);
	}
	@Override
	public void initListener() {
		super.initListener();
		findPwdBtn.setOnClickListener(this);
		quickRegBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
			// Each branch opens its target screen and then passes this screen's TAG to
			// exitActivity.
			if(v==quickRegBtn) {
				Intent intent = new Intent(this,Register.class);
				startActivity(intent);
				BaseApp.exitActivity(TAG);
			} else if(v==findPwdBtn) {
				Intent it = new Intent(this,FindPwdRight.class);
				startActivity(it);
				BaseApp.exitActivity(TAG);
			}
	}
	@Override
	protected void rightBtnClick(View v){
		doPost();
	}
	@Override
	public void initData(){
		super.initData();
		navTitleTv.setText(R.string.login_title);
		quickRegBtn.setText(R.string.reg_title);
		//-----------------set navright btn---------------
		ViewUtils.setNavRightBtnUnable(navRightBtn);

		//-----------------set edittext   watcher---------
		uNameEt.addTextChangedListener(infoCheckWatcher);
		pwdEt.addTextChangedListener(infoCheckWatcher);
		// Runs after the watchers are attached, so the saved text passes through infoCheckWatcher
		// and can enable the nav button at once.
		autoFillUserInfo();

	}

	/**
	 * Reads the "userName" and "password" values that saveUser2Local wrote. Each field is filled
	 * only when StringUtil.emptyAll reports the stored value as non-empty.
	 */
	private void autoFillUserInfo(){
		if(!StringUtil.emptyAll(BaseApp.mApp.kv.getString("userName",null))){
			uNameEt.setText(BaseApp.mApp.kv.getString("userName",null));
		}
		if(!StringUtil.emptyAll(BaseApp.mApp.kv.getString("password",null))){
			pwdEt.setText(BaseApp.mApp.kv.getString("password", null));
		}
	}

	@Override
	public void doPost() {
		// filter has already shown the matching toast, so nothing more is needed here.
		if(!filter()) return;
		postDataPgb.show();
		UserUtil.clearUserCache();//清除其他账号用户信息
		ViewUtils.setKeyboardVisible(uNameEt, false);//虚拟盘收起
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userName", uName);
		params.put("password", password);
		params.put("latitude", String.valueOf(LocationUtil.getLatitude(this)));
		params.put("longitude", String.valueOf(LocationUtil.getLongitude(this)));
		params.put("deviceToken", BaseApp.mApp.udid);
		params.put("deviceNumber", UUIDHelper.create(this));//设备码
		params.put("versionName", getString(R.string.version));
		params.put("login_client", "1");
		params.put("device_info", DeviceInfo.getMetrics(BaseApp.mApp));
		// Only the parameter keys are logged, not their values.
		Log.d(TAG, " 登录请求参数:"+params.keySet().toString());
		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<User>>(1,"http://api.roadinfo.example:81/v32/User/login",new TypeToken<JsonHolder<User>>(){},
				responseListener(),errorListener,params);
		// Caching is off, so every login attempt reaches the server.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Checks run in a fixed order: name empty, name length 4 to 20 by StringUtil.strLength,
	 * password empty, password length 4 to 20. The first failing check shows its toast, and the
	 * method returns false. Emptiness is checked on the raw text and length on the trimmed text.
	 * For example, name "ab" stops at the name-length toast.
	 */
	@Override
	public boolean filter() {
		boolean res = false;
		if(TextUtils.isEmpty(uNameEt.getText())) {
			ToastFactory.toast(this, R.string.user_not_null, "error");
		} else {
			uName = uNameEt.getText().toString().trim();
			int peNameLen = StringUtil.strLength(uName);
			if(peNameLen<4||peNameLen>20){
				ToastFactory.toast(this, R.string.reg_uname_length_tag, "error");
			} else {
				if(TextUtils.isEmpty(pwdEt.getText())){
					ToastFactory.toast(this, R.string.login_pwd_null_tag, "error");
				} else {
					password = pwdEt.getText().toString().trim();
					int passwordLen = password.length();
					if(passwordLen<4||passwordLen>20){
						ToastFactory.toast(this, R.string.reg_pwd_length_tag, "error");
					} else {
						res = true;
					}
				}
			}
		}
		return res;

	}

	private TextWatcher infoCheckWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// The button is enabled only when the name has more than 1 character and the password
			// more than 4, counted before trimming. For example, "abc" with "12345" enables it,
			// and "abc" with "1234" does not.
			if(TextUtils.isEmpty(uNameEt.getText())||TextUtils.isEmpty(pwdEt.getText())){
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			} else {
				if(uNameEt.getText().length()>1&&pwdEt.getText().length()>4) {
					ViewUtils.setNavRightBtnAble(navRightBtn);
				} else {
					ViewUtils.setNavRightBtnUnable(navRightBtn);
				}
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
	private Response.Listener<JsonHolder<User>> responseListener() {
		return new Response.Listener<JsonHolder<User>>() {
            @Override
            public void onResponse(JsonHolder<User> response) {
            	postDataPgb.dismiss();
            	Log.i(TAG, "---user--response:"+response);
            	// Success needs both state 200 and non-null data. Anything else falls through to
            	// the failure toast.
            	if(response.state==200&&response.data!=null){
            		// Must run first, because saveUser2Local, the token decryption and
            		// getRoadConfigData all read mobileUser.
            		mobileUser.convertToThis(response.data);
            		ToastFactory.toast(Login.this, R.string.login_success,"success",false);
            		saveUser2Local();
            		//------发送一条登录消息
            		NewSocketManage.sendEmptyMessage(8);
            		BaseApp.exitActivity(TAG);
            		RedHintHelper.getRedHintInfo(false);
					// The key is the lowercased MD5 string of the plaintext password, and it is
					// applied to the token returned by the server.
					String myToken =AESHelper.getDecryptStr(MD5.getMD5Str(password).toLowerCase(),mobileUser.token);
					Log.e(TAG, "--------my--token--- received");
					// Posting to the handler runs getRoadConfigData after this callback returns,
					// when mobileUser.id has already been set.
					handler.sendEmptyMessage(UPDATE_ROAD_CONFIG);
					BaseApp.mApp.kv.put("short_dev_num", myToken);
					BaseApp.mApp.kv.put("s_token", mobileUser.shortDevNum);
					BaseApp.mApp.kv.commit();
					Intent intent = new Intent();
					intent.setAction("com.fm1031.app.broadcast.UpdateUserBroadcast");
					intent.putExtra("user", mobileUser);
					BaseApp.mApp.sendBroadcast(intent);
            	} else {
            		// Uses a fixed failure text when the server message is empty.
            		String s = StringUtil.emptyAll(response.msg)?"登录失败":response.msg;
            		ToastFactory.toast(Login.this, s,"failed",false);
            	}
            }
        };
	}
	/**
	 * 保存登陆用户信息
	 */
	private void saveUser2Local() {
		// Stores the name, password and city code in kv and commits them, then serializes the
		// whole user through UserUtil.
		Log.d(TAG,"save userinof to local "+uName);
		BaseApp.mApp.kv.put("userName", uName);
		BaseApp.mApp.kv.put("password", password);
		if(mobileUser!=null) {
			BaseApp.mApp.kv.put("city_code", mobileUser.cityCode);
		}
		BaseApp.mApp.kv.commit();
		UserUtil.saveUserSerializableStr(mobileUser);
	}

	/**
	 * Depends on mobileUser.id, so it is reached only through the handler after a successful
	 * login.
	 */
	protected void getRoadConfigData() {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id+"");
		// 1 = POST
		NewGsonRequest<JsonHolder<RoadConfig>> getRoadConfig = new  NewGsonRequest<JsonHolder<RoadConfig>>(1,
				"http://api.roadinfo.example:81/v32/RoadCondition/BroadSettings",new TypeToken<JsonHolder<RoadConfig>>(){},
				roadConfigResponseListener(),errorListener,params);
		getRoadConfig.setShouldCache(false);
		AHttp.getRequestQueue().add(getRoadConfig);
	}

	public static final int UPDATE_ROAD_CONFIG = 101;
	private Response.Listener<JsonHolder<RoadConfig>> roadConfigResponseListener() {
		return new Response.Listener<JsonHolder<RoadConfig>> () {
			@Override
			public void onResponse(JsonHolder<RoadConfig> response) {
				Log.e(TAG, "----response--:"+response);
				if(response!=null&&response.state==200&&response.data!=null){
					// "reportOption" is a four-character flag string with the default "1111".
					// Index 0 mirrors onOff and indexes 1 to 3 mirror broad. The stored value must
					// have at least four characters, or charAt throws.
					String options =BaseApp.mApp.kv.getString("reportOption","1111");
					String[] optionStrs = new String[4];
					for (int i = 0; i <optionStrs.length; i++) {
						optionStrs[i] = options.charAt(i)+"";
					}
					boolean isSame = true;
					// Each slot holds one character, so parseInt compares a single digit against
					// onOff.
					if(response.data.onOff!=Integer.parseInt(optionStrs[0])){
						isSame = false;
						optionStrs[0] = response.data.onOff+"";
					}
					// broad is applied only when it has exactly three characters. Otherwise slots
					// 1 to 3 keep their stored values. For example, stored "1111" with onOff 0 and
					// broad "101" becomes "0101".
					if(response.data.broad!=null&&response.data.broad.length()==optionStrs.length-1){
						for (int i = 0; i <response.data.broad.length(); i++) {
							if(!(response.data.broad.charAt(i)+"").equals(optionStrs[i+1])){
								optionStrs[i+1] = response.data.broad.charAt(i)+"";
								isSame = false;
							}
						}
					}
					// kv is written only when at least one slot changed.
					if(!isSame){
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < optionStrs.length; i++) {
							sb.append(optionStrs[i]+"");
						}
						BaseApp.mApp.kv.put("reportOption", sb.toString());
						BaseApp.mApp.kv.commit();
					}
				}
			}
		};
	}

	/**
	 * Built with no explicit Looper, so it binds to the creating thread, and getRoadConfigData
	 * runs there.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_ROAD_CONFIG:
					getRoadConfigData();
					break;
				default:
					break;
			}
		};
	};

	/**
	 * 路况配置
	 */
	class RoadConfig implements Serializable{
		/**
		 * Gson reads this field from the JSON key "on_off".
		 */
		@Expose()
		@SerializedName(value="on_off")
		public int onOff;
		@Expose()
		public String broad;
		@Override
		public String toString() {
			return "RoadConfig [broad=" + broad + ", onOff=" + onOff + "]";
		}

	}

}

/*
 * Shows three privacy switches and a link to a blacklist screen, and keeps each switch in step
 * with the server. A change is saved locally first: location and visibility go to the app's
 * key-value store, the picture setting to the user's hover_type. Each change is then posted as a
 * "type" value taken from a matching int field. If the server does not answer with state 200, or
 * the request fails, revert flips the switch back. initData reads views that initUi looks up, so
 * initUi must run first.
 */
package com.fm1031.app.v3.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class SetPrivate extends MyActivity {

	public static final String TAG = "SetPrivate";

	View bodyV;
	View topV;
	TextView setShowLocationTv;
	ToggleButton setShowLocationBtn;
	TextView setVisibileTv;
	ToggleButton setVisibileBtn;
	TextView setShowPicTv;
	ToggleButton setMyPicShowBtn;
	TextView blackListTv;
	private MobileUser user = MobileUser.getInstance();

	/**
	 * 0 when "user_hidden_on" is true and 1 when it is false, so it is the inverse of the switch.
	 */
	private int curHiddenState;
	/**
	 * Also inverted: "location_is_open" true gives 0 and false gives 1.
	 */
	private int curShowMyPostition;
	/**
	 * Not inverted, unlike the two above: SHOW_IMG_CODE (1) when the switch is checked,
	 * UNSHOW_IMG_CODE (0) when it is not.
	 */
	private int curImgShowState;
	/**
	 * True only while revert flips a switch back, so the change methods skip sending that flip to
	 * the server.
	 */
	private boolean isReverting;

	public static final int SHOW_IMG_CODE = 1;
	public static final int UNSHOW_IMG_CODE = 0;


	@Override
		protected void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.set_private_v);
			
		}
	@Override
	public void initUi() {
		super.initUi();
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		setShowLocationTv = (TextView)findViewById(R.id.set_show_location_tv);	
		setShowLocationBtn = (ToggleButton)findViewById(R.id.set_visible_location_tbtn);
		setVisibileTv = (TextView)findViewById(R.id.set_visible_tv);
		setVisibileBtn = (ToggleButton)findViewById(R.id.set_visible_other_tbtn);
		setShowPicTv = (TextView)findViewById(R.id.set_show_pic_tv);
		setMyPicShowBtn = (ToggleButton)findViewById(R.id.set_car_pic_visible_tbtn);
		blackListTv = (TextView)findViewById(R.id.black_list_tv);
		// Skin colours are applied only when a skin package is named and it is not this app's own
		// package.
		if(!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)){
			bodyV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_main_bg_two"));
			topV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_nav_bg"));
			int textColor = ReflectionUtil.color(this,skinPkgName, "v3_font_w_content");
			setShowLocationTv.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_item_n"));
			setShowLocationTv.setTextColor(textColor);
			setVisibileTv.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_item_n"));
			setVisibileTv.setTextColor(textColor);
			setShowPicTv.setBackgroundColor(ReflectionUtil.color(this,skinPkgName, "v3_item_n"));
			setShowPicTv.setTextColor(textColor);
			blackListTv.setBackgroundDrawable(ReflectionUtil.drawable(this,skinPkgName, "row_item_one_selector"));
			blackListTv.setTextColor(textColor);
		}
		blackListTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SetPrivate.this,BlackList.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// The switch is checked only for exactly SHOW_IMG_CODE; any other hover_type value, such
		// as 2, shows it unchecked.
		if(SHOW_IMG_CODE == curImgShowState)
		{
			setMyPicShowBtn.setChecked(true);
		}
		else
		{
			setMyPicShowBtn.setChecked(false);
		}
		MobclickAgent.onResume(this);
		super.onResume();
	}
	@Override
	public void initData() {
		super.initData();

		// A missing key defaults to true, so a fresh store gives 0 here and also shows the switch
		// below as on.
		curHiddenState = BaseApp.mApp.kv.getBoolean("user_hidden_on",true)?0:1;
		curShowMyPostition = BaseApp.mApp.kv.getBoolean("location_is_open",true)?0:1;
		navTitleTv.setText("隐私");
		navRightBtn.setVisibility(View.GONE);
		setShowLocationBtn.setChecked(BaseApp.mApp.kv.getBoolean("location_is_open",true));
		setVisibileBtn.setChecked(BaseApp.mApp.kv.getBoolean("user_hidden_on",true));


		curImgShowState = user.hover_type;
	}
	
	@Override
	public void initListener() {
		super.initListener();
		setShowLocationBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Log.d(TAG, "是否公开位置" + isChecked);
				// The value is stored before any request is made. On failure, revert's toggle
				// calls this listener again, which stores the old value back.
				BaseApp.mApp.kv.put("location_is_open",isChecked);
				BaseApp.mApp.kv.commit();
				// The state is re-read from the store rather than taken from isChecked. Unchecking
				// gives false, which maps to 1.
				curShowMyPostition = BaseApp.mApp.kv.getBoolean("location_is_open",true)?0:1;
				changeShowMyPosition();
			}
		});
		
		setVisibileBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Log.d(TAG, "是否公开位置" + isChecked);
				BaseApp.mApp.kv.put("user_hidden_on",isChecked);
				BaseApp.mApp.kv.commit();

				// Same inversion as initData: checked maps to 0 and unchecked maps to 1.
				curHiddenState = BaseApp.mApp.kv.getBoolean("user_hidden_on",true)?0:1;
				changeHiddenState();
			}
		});
		
		setMyPicShowBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				Log.d(TAG, "是否显示图片" + isChecked);

				if(isChecked)
				{
					curImgShowState = SHOW_IMG_CODE;
				}
				else
				{
					curImgShowState = UNSHOW_IMG_CODE;
				}

				// Saved into the serialized user before the server call, so a failed call is
				// undone by the same listener when revert toggles the switch.
				user.hover_type = curImgShowState;
				UserUtil.saveUserSerializableStr(user);

				changePicShowState();
			}
		});
	}

	/**
	 * 修改公开位置
	 */
	private void changeShowMyPosition(){
		// Nothing is sent while reverting or when offline. An offline change stays saved locally
		// and is not sent to the server.
		if(!isReverting && NetUtil.isConnected(this, null)){
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId",user.id+"");
			params.put("type",curShowMyPostition+"");

			// The switch is passed along so a failure flips back this switch and no other.
			setPrivate(this,"http://api.appserver.example:81/v32/User/ModifyAddress",params,setShowLocationBtn);
		}
	}

	private void changeHiddenState(){
		if(!isReverting && NetUtil.isConnected(this, null)){
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId",user.id+"");
			params.put("type",curHiddenState+"");

			Log.e(TAG, "--params--" + params);

			// A rejected visibility change flips setVisibileBtn, and its listener then restores
			// the stored flag.
			setPrivate(this,"http://api.appserver.example:81/v32/User/setHide",params,setVisibileBtn);
		}
	}

	private void changePicShowState(){
		if(!isReverting && NetUtil.isConnected(this, null)){
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId",user.id+"");
			params.put("type",curImgShowState+"");

			Log.e(TAG, "--params--" + params);

			setPrivate(this,"http://api.appserver.example:81/v32/User/setHover",params,setMyPicShowBtn);
		}
	}


	private void setPrivate(final Context context, String url, HashMap<String, String> params, final ToggleButton btn){
		final NewGsonRequest<JsonHolder<String>> getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, url, new TypeToken<JsonHolder<String>>(){},
				new Response.Listener<JsonHolder<String>>() {
					public void onResponse(JsonHolder<String> response) {
						// Only a non-null response with state 200 counts as success. A null
						// response or any other state reverts the switch.
						if(null != response && response.state == 200){
							Log.e(TAG,"---------hide  response---------:"+response);
						}else{
							revert(btn);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						revert(btn);
					}
				}, params);
		// Caching is turned off so each change is actually posted rather than answered from a
		// cached response.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * A change the server did not take: the switch goes back, and its listener puts back what it
	 * saved, without sending it again.
	 */
	private void revert(ToggleButton btn){
		ToastFactory.toast(this, "设置失败", "error");
		// toggle runs the switch's listener synchronously, so the flag must be set before it and
		// cleared after. Otherwise the undo would be sent to the server as a new change.
		isReverting = true;
		btn.toggle();
		isReverting = false;
	}

}

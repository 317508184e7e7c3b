/*
 * Shows the valuation result of a user's used car and lets the user switch a "sell on my behalf"
 * option on or off. initData posts the uid from the intent to the evaluation endpoint, and
 * responseListener either shows a "no result" message or stores the returned AccessInfo and calls
 * initResultView to fill the result views. Tapping the toggle sends a SellCar request through
 * sendSellCar; switching it on first opens a contact dialog whose input checkData must accept.
 * Leaving the screen by the nav button or the back key goes through exit, which opens MainActivity
 * first if it is not already open.
 */
package com.fm1031.app.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.ui.MainActivity;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPushUsedCarResult extends MyActivity {
	
	public static final String TAG = "MyPushUsedCarResult";

	// 从上一个页面获取的UID
	private int uid;
	/**
	 * Set only when a reply has state 200 and non-null data; initResultView and sendSellCar read
	 * its fields, so both need it to be non-null.
	 */
	AccessInfo info;

	@ViewInject(id = R.id.nav_right_pbar)
	ProgressBar proBar;
	
	@ViewInject(id = R.id.result_group)
	View resultGroup;
	
	@ViewInject(id = R.id.result_sell)
	ToggleButton tBtn;
	
	@ViewInject(id = R.id.result_msg)
	TextView tvMsg;
	
	/**
	 * Prefilled from MobileUser when the toggle is switched on, then overwritten with whatever the
	 * user typed in the dialog; checkData validates these values.
	 */
	private String userName, phone;
	
	private boolean isVisibile = true;
	
	/**
	 * The sell state sent in the latest SellCar request, kept so sellResponseListener can flip the
	 * toggle back if the server rejects it.
	 */
	private boolean checked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_usedcar_result);
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// Defaults to 0 when the extra is absent, and is sent as the userId request parameter.
		uid = getIntent().getIntExtra("uid", 0);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText(R.string.usedcar_result_label);
		proBar.setVisibility(View.VISIBLE);
		HashMap<String, String> params= AHttpParams.getInstance();
		UserUtil.initUser();
		params.put("userId", uid + "");
		Log.e(TAG, "params:" + params);
		// With no connection nothing is queued, and the progress bar shown above is never hidden.
		if(NetUtil.isConnected(this, null)) {
			// 1 = POST
			getDataResponse = new NewGsonRequest<JsonHolder<AccessInfo>>(1, "http://api.carservice.example:81/v32/SecondHandCar/GetEvaluate", new TypeToken<JsonHolder<AccessInfo>>() {}, responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * Shared by the evaluation request and the SellCar request: it hides the progress bar and
	 * shows a generic network error toast.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			proBar.setVisibility(View.GONE);
			ToastFactory.toast(MyPushUsedCarResult.this, R.string.net_data_error, "error");
		}
	};
	
	private Response.Listener<JsonHolder<AccessInfo>> responseListener = new Response.Listener<JsonHolder<AccessInfo>>() {
		@Override
		public void onResponse(JsonHolder<AccessInfo> response) {
			Log.i(TAG,"response:"+response);
			proBar.setVisibility(View.GONE);
			// A state of 0 is ignored. Per the log text, 301 means no evaluation yet and 302 means
			// no evaluation data was submitted.
			if (response.state != 0) {
				if(response.state == 301) {
					Log.e(TAG, "暂时没有评估结果");
					tvMsg.setVisibility(View.VISIBLE);
					tvMsg.setText(R.string.usedcar_result_null1);
				} else if(response.state == 302) {
					Log.e(TAG, "没有提交评估数据");
					tvMsg.setVisibility(View.VISIBLE);
					tvMsg.setText(R.string.usedcar_result_null2);
				} else if (response.state == 200 && response.data != null) {
					Log.e(TAG, "state==200");
					info = response.data;
					Log.e(TAG, "有评估数据");
				}

				// Tests info rather than the state, so a 200 reply with null data still rebuilds
				// the view from info stored by an earlier reply.
				if (info != null) {
					initResultView();
				}
			}
		}
	};

	/**
	 * Parses a raw JSON string into the same holder type and applies the same state branching as
	 * responseListener.
	 */
	private void postSuccessed(String o) {
		String t = o;
		Log.e(TAG, "----------postSuccessed-t:" + t);
		
		JsonHolder<AccessInfo> tmpHolder = GsonUtil.fromJson(t,
				new TypeToken<JsonHolder<AccessInfo>>() {
				});
		
		if (tmpHolder.state != 0) {
			if(tmpHolder.state == 301) {
				Log.e(TAG, "暂时没有评估结果");
				tvMsg.setVisibility(View.VISIBLE);
				tvMsg.setText(R.string.usedcar_result_null1);
			} else if(tmpHolder.state == 302) {
				Log.e(TAG, "没有提交评估数据");
				tvMsg.setVisibility(View.VISIBLE);
				tvMsg.setText(R.string.usedcar_result_null2);
			} else if (tmpHolder.state == 200 && tmpHolder.data != null) {
				Log.e(TAG, "state==200");
				info = tmpHolder.data;
				Log.e(TAG, "有评估数据");
			}

			if (info != null) {
				initResultView();
			}
		}

	}

	class AccessInfo implements Serializable {
		@Expose
		public int id;
		@Expose
		public String type; // 车型
		@Expose
		public String money; // 价格
		@Expose
		public String maintain; // 保值率
		@Expose
		public String isSell; // 是否代卖
	}

	private void initResultView() {
		TextView tvCarType = (TextView) findViewById(R.id.result_cartype);
		tvCarType.setText("我的爱车 "+info.type);
		TextView tvCarCost = (TextView) findViewById(R.id.result_cost);
		tvCarCost.setText(info.money);
		TextView tvCarHedging = (TextView) findViewById(R.id.result_hedging);
		tvCarHedging.setText("保值率"+info.maintain);
		// isSell must be non-null because equals is called on it; any value other than "0" or "1"
		// leaves the toggle as it was.
		if(info.isSell.equals("0")) {
			tBtn.setChecked(false);
		} else if(info.isSell.equals("1")) {
			tBtn.setChecked(true);
		}
		
		// A ToggleButton flips its checked state before the click listener runs, so isChecked here
		// is the state the user just chose.
		tBtn.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.e(TAG, "setOnClickListener-checked:" + tBtn.isChecked());
				// Switching on needs contact details from the dialog. Switching off sends at once
				// with null views, which sendSellCar reads only when checked is true.
				if(tBtn.isChecked()) {
					UserUtil.initUser();
					MobileUser mobileUser = MobileUser.getInstance();
					userName = mobileUser.userName;
					phone = mobileUser.mobile;
					alertDialog();
				} else {
					sendSellCar(tBtn.isChecked(), null, null);
				}
				
			}
			
		});
		
		resultGroup.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The dialog cannot be cancelled, so only its two buttons close it. On invalid input a new
	 * dialog opens, prefilled with the text just typed, because userName and phone are saved
	 * before checkData runs.
	 */
	private void alertDialog() {
		View mView;
		LayoutInflater factory = LayoutInflater.from(this);
		mView = factory.inflate(R.layout.usedcar_contact_info_v, null);
		final TextView txtName = (TextView)mView.findViewById(R.id.edt_contact_name);
		final TextView txtPhone = (TextView)mView.findViewById(R.id.edt_contact_phone);
		txtName.setText(userName);
		txtPhone.setText(phone);
		new AlertDialog.Builder(this)
		.setTitle("联系方式")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(mView)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				userName = txtName.getText().toString();
				phone = txtPhone.getText().toString();
				if(checkData()) {
					sendSellCar(tBtn.isChecked(), txtName, txtPhone);
				} else {
					alertDialog();
				}
				
			}

			
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {

				// Cancelling sends no request and only turns the toggle back off.
				tBtn.setChecked(false);
			}
		
		}).setCancelable(false).show();
	}
	
	/**
	 * Checks in order: the name is not blank, the phone is not blank, then the trimmed phone
	 * matches the pattern. For example, 13812345678 passes while 12812345678 or a 10-digit number
	 * fails. Each failure shows its own toast, and true is returned only when every check passes.
	 */
	private boolean checkData() {
		if (userName.trim().length() == 0) {
			Log.e(TAG, "姓名不能为空");
			ToastFactory.toast(MyPushUsedCarResult.this, "姓名不能为空", "error");
		} else if (phone.trim().length() == 0) {
			Log.e(TAG, "手机号不能为空");
			ToastFactory.toast(MyPushUsedCarResult.this, "手机号码不能为空", "error");
		} else {
			String expression = "((^(13|15|18)[0-9]{9}$))";// 号码正则表达式，13、15、18开头的11位号码
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(phone.trim());
			if (!matcher.matches()) {
				Log.e(TAG, "手机号码有误");
				ToastFactory.toast(MyPushUsedCarResult.this, "手机号码有误", "error");
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Builds the request from info.id plus isSell; only when checked is true are the typed phone
	 * and name added. The progress bar is shown only once a request has been queued.
	 */
	private void sendSellCar(boolean checked, TextView txtName, TextView txtPhone) {
		
		HashMap<String, String> params= AHttpParams.getInstance();
		params.put("id", info.id + "");
		if(checked) {
			params.put("isSell", "1");
			params.put("mobile", txtPhone.getText().toString());
			params.put("userName", txtName.getText().toString());
		} else {
			params.put("isSell", "0");
		}
		this.checked = checked;
		if(NetUtil.isConnected(this, null)) {
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.carservice.example:81/v32/SecondHandCar/SellCar", new TypeToken<JsonHolder<String>>() {}, sellResponseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
			proBar.setVisibility(View.VISIBLE);
		}
	}
	
	private Response.Listener<JsonHolder<String>> sellResponseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			Log.i(TAG,"response:"+response);
			proBar.setVisibility(View.GONE);
			// Only state 300 with a message is handled: the server text is shown and the toggle is
			// set to the opposite of what was sent. For example, a rejected request to switch on
			// (checked true) turns the toggle back off. Any other state leaves the toggle
			// unchanged.
			if (response.state == 300 && response.data!= null) {
				ToastFactory.toast(MyPushUsedCarResult.this, response.data, "error");
				tBtn.setChecked(!checked);
			}
		}
	};

	/**
	 * 返回键处理逻辑
	 */
	@Override
	protected void leftBtnClick(View v) {
		super.leftBtnClick(v);
		exit();
	}

	/**
	 * Starts MainActivity when the app manager has no activity with that name, so leaving this
	 * screen still ends up on the main screen, then closes this activity by name.
	 */
	private void exit() {
		if (!BaseApp.mApp.getAppManager().containsName("MainActivity")) {
			Intent it = new Intent(this, MainActivity.class);
			startActivity(it);
		}
		BaseApp.exitActivity("MyPushUsedCarResult");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key press calls exit, but the event is still passed to super and its result is
		// returned, so the default back handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}

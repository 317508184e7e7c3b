/*
 * Loads the signed-in user's used-car evaluation from the server, shows the car type, price and
 * value-retention rate, and lets the user mark the car for sale or not. initData posts the user
 * id, and responseListener either shows one of two "no result" messages or stores the result in
 * info and calls initResultView. That method fills the views and attaches the toggle's click
 * handler. Switching the toggle on first collects contact details through alertDialog and
 * checkData before sendSellCar posts them; switching it off posts at once. sellCarListener puts
 * the toggle back when the server answers with state 300.
 */
package com.fm1031.app.v3.discover.usedcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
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

public class UsedCarResultActivity extends MyActivity {
	public static final String TAG = "UsedCarResultActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_usedcar_result);
	}

	@ViewInject(id = R.id.nav_title_tv)
	TextView txtTitle;
	@ViewInject(click = "btnClick", id = R.id.nav_left_btn)
	Button leftNavBtn;

	@ViewInject(id = R.id.nav_right_pbar)
	ProgressBar proBar;

	@ViewInject(id = R.id.result_group)
	View resultGroup;

	@ViewInject(id = R.id.result_msg)
	TextView tvMsg;
	@ViewInject(id = R.id.result_sell)
	ToggleButton tBtn;

	/**
	 * Hides the right nav button, sets the title and shows the spinner before posting the user id.
	 * Only errorListener or responseListener hide the spinner again, so if there is no connection
	 * no request is made and the spinner stays visible.
	 */
	@Override
	public void initData() {
		super.initData();
		navRightBtn.setVisibility(View.GONE);
		txtTitle.setText(R.string.usedcar_result_label);

		proBar.setVisibility(View.VISIBLE);
		HashMap<String, String> params = AHttpParams.getInstance();
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
		params.put("userId", new StringBuilder(String.valueOf(mobileUser.id))
				.toString());
		Log.e(TAG, "params:" + params);

		if (NetUtil.isConnected(UsedCarResultActivity.this, null)) {
			// 1 = POST
			getDataResponse = new NewGsonRequest<JsonHolder<AccessInfo>>(
					1, "http://api.usedcar.example:81/v32/SecondHandCar/GetEvaluate",
					new TypeToken<JsonHolder<AccessInfo>>() {
					}, responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			// Tag 1001 marks this request in the queue; the sell request set up in sendSellCar
			// gets no tag.
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * Shared by the evaluation request and the sell request: either failure hides the spinner and
	 * shows the network-error toast.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			proBar.setVisibility(View.GONE);
			ToastFactory.toast(UsedCarResultActivity.this,
					R.string.net_data_error, "error");
		}
	};

	/**
	 * State 301 means there is no evaluation yet and 302 means no evaluation data was submitted;
	 * each shows its own message. Only state 200 with data fills info.
	 */
	private Response.Listener<JsonHolder<AccessInfo>> responseListener = new Response.Listener<JsonHolder<AccessInfo>>() {
		@Override
		public void onResponse(JsonHolder<AccessInfo> response) {
			Log.i(TAG, "response:" + response);
			proBar.setVisibility(View.GONE);
			if (response != null) {
				if (response.state == 301) {
					Log.e(TAG, "暂时没有评估结果");
					tvMsg.setVisibility(View.VISIBLE);
					tvMsg.setText(R.string.usedcar_result_null1);
				} else if (response.state == 302) {
					Log.e(TAG, "没有提交评估数据");
					tvMsg.setVisibility(View.VISIBLE);
					tvMsg.setText(R.string.usedcar_result_null2);
				} else if (response.state == 200 && response.data != null) {
					Log.e(TAG, "state==200");

					info = response.data;
					Log.e(TAG, "有评估数据");
				}
				// The result view is built only once info is set, which in practice means a 200
				// response that carried data.
				if (info != null) {
					initResultView();
				}

			}
		}
	};

	/**
	 * State 300 carries a message from the server. The toggle is set to the opposite of checked,
	 * the state that was just sent, which returns it to how it was before the click. For example,
	 * a request to sell (checked true) that gets state 300 turns the toggle back off.
	 */
	private Response.Listener<JsonHolder<String>> sellCarListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			proBar.setVisibility(View.GONE);
			Log.i(TAG, "二手车--卖车response:" + response);
			if (response.state == 300) {
				if (response.data != null) {
					ToastFactory.toast(UsedCarResultActivity.this,
							response.data, "error");
					tBtn.setChecked(!checked);
				}
			}
		}
	};

	/**
	 * Written by responseListener. sendSellCar reads its id, and sendSellCar can only be reached
	 * through the toggle listener, which is attached after info is set.
	 */
	private AccessInfo info;

	private void initResultView() {
		TextView tvCarType = (TextView) findViewById(R.id.result_cartype);
		tvCarType.setText("我的爱车 " + info.type);
		TextView tvCarCost = (TextView) findViewById(R.id.result_cost);
		tvCarCost.setText(info.money);
		TextView tvCarHedging = (TextView) findViewById(R.id.result_hedging);
		tvCarHedging.setText("保值率" + info.maintain);
		// Only "0" and "1" are handled; any other value leaves the toggle in its layout default.
		if (info.isSell.equals("0")) {
			tBtn.setChecked(false);
		} else if (info.isSell.equals("1")) {
			tBtn.setChecked(true);
		}

		// A ToggleButton flips its own state before onClick runs, so isChecked() here is the new
		// state the user asked for.
		tBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e(TAG,
						"setOnClickListener-checked:" + tBtn.isChecked());
				if (tBtn.isChecked()) {
					UserUtil.initUser();
					mobileUser = MobileUser.getInstance();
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

	@Override
	public void btnClick(View v) {
		if (v == leftNavBtn) {
			exitCurActivity();
		}
	}

	/**
	 * Gson fills these fields from the evaluation response's data object; isSell is a string
	 * holding "1" or "0", not a boolean.
	 */
	class AccessInfo implements Serializable {

		@Expose
		public int id; // ID
		@Expose
		public String type; // 车型
		@Expose
		public String money; // 评估价格
		@Expose
		public String maintain; // 保值率
		@Expose
		public String isSell;// 是否卖车 1 是 0否
	}

	/**
	 * 退出当前Activity
	 */

	public void exitCurActivity() {
		// A normal exit closes just this activity through BaseApp; when isFromPush is true it
		// returns to the main screen instead.
		if (!isFromPush) { // 不是从推送中进入的
			Log.e(TAG, "-----非推送返回---");
			BaseApp.exitActivity(TAG);
		} else { // 从推送中月过来的
			Log.e(TAG, "-----推送返回---");
			BaseApp.back2Main(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Exits on the key-down action only, and the event is still passed on to super.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				exitCurActivity();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private MobileUser mobileUser = MobileUser.getInstance();
	private boolean isFromPush = false;// 是否从推送中进入
	/**
	 * Pre-filled from the user profile before the dialog opens, then replaced with whatever the
	 * user typed when they press OK.
	 */
	private String userName, phone;
	/**
	 * The toggle state sent in the last sell request, kept so that sellCarListener can undo it.
	 */
	private boolean checked;

	/**
	 * The dialog cannot be dismissed except by its buttons. On OK the typed values are saved
	 * first, so if checkData fails the dialog reopens with those values still filled in. Cancel
	 * switches the toggle off without sending anything.
	 */
	private void alertDialog() {
		LayoutInflater factory = LayoutInflater.from(this);
		View mView = factory.inflate(R.layout.usedcar_contact_info_v, null);
		final TextView txtName = (TextView) mView
				.findViewById(R.id.edt_contact_name);
		final TextView txtPhone = (TextView) mView
				.findViewById(R.id.edt_contact_phone);
		txtName.setText(userName);
		txtPhone.setText(phone);

		new AlertDialog.Builder(this)
				.setTitle("联系方式")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(mView)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								userName = txtName.getText().toString();
								phone = txtPhone.getText().toString();
								if (checkData()) {
									sendSellCar(tBtn.isChecked(), txtName,
											txtPhone);
								} else {
									alertDialog();
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								tBtn.setChecked(false);
							}
						}).setCancelable(false).show();

	}

	/**
	 * 检查数据输入情况
	 */
	private boolean checkData() {
		// The checks run in order (empty name, then empty phone, then phone format), and only the
		// first failure is shown as a toast.
		boolean valid = false;

		if (userName.trim().length() == 0) {
			Log.e(TAG, "姓名不能为空");
			ToastFactory.toast(this, "姓名不能为空", "error");
		} else if (phone.trim().length() == 0) {
			Log.e(TAG, "手机号不能为空");
			ToastFactory.toast(this, "手机号码不能为空", "error");
		} else {
			// 验证手机号是否有效
			String expression = "((^(13|15|18)[0-9]{9}$))";

			Pattern pattern = Pattern.compile(expression);

			Matcher matcher = pattern.matcher(phone.trim());
			if (!matcher.matches()) {
				Log.e(TAG, "手机号码有误");
				ToastFactory.toast(this, "手机号码有误", "error");
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * When toggled is true the two text views must not be null, because their text is sent as
	 * mobile and userName. When it is false, nulls are passed and only id and isSell=0 are sent.
	 */
	private void sendSellCar(boolean toggled, TextView txtName,
			TextView txtPhone) {
		/*
		 * 二手车 是否出售
		 */
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id",
				new StringBuilder(String.valueOf(info.id)).toString());
		if (toggled) {
			params.put("isSell", "1");
			params.put("mobile", txtPhone.getText().toString());
			params.put("userName", txtName.getText().toString());
		} else {
			params.put("isSell", "0");
		}

		// Recorded before the connection check, so checked holds the requested state even if no
		// request goes out.
		checked = toggled;

		Log.e(TAG, "二手车--是否卖车params:" + params);

		if (NetUtil.isConnected(UsedCarResultActivity.this, null)) {
			// 1 = POST
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, "http://api.usedcar.example:81/v32/SecondHandCar/SellCar",
					new TypeToken<JsonHolder<String>>() {
					}, sellCarListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}
}

/*
 * Shows an order taken from the hosting activity's intent, lets the user pick one of two payment
 * types, and reports a payment result to the server. onCreateView first copies the intent extras
 * into fields and then builds the views from them. The two radio buttons' listeners keep exactly
 * one of them checked and keep payType in step with that choice. mHandler turns a message's text
 * into a small JSON object and posts it with the item count, user id and order code.
 * responseListener opens the consumption list and closes the activity only when the server returns
 * state 200 with the exact success message.
 */
package com.fm1031.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.AFragment;
import com.fm1031.app.activity.ConsumListActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SuggestGoodModel;
import com.fm1031.app.pay.Result;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmOrderFragment extends AFragment implements View.OnClickListener {
	public static final String TAG = "ConfirmOrderFragment";
	private static final int RQF_LOGIN = 2;
	private static final int RQF_PAY = 1;
	private Context context;
	private MobileUser mobileUser = MobileUser.getInstance();

	private SuggestGoodModel sgm;
	/**
	 * 1:支付宝;2:微信
	 */
	private int payType = 1;
	private Button go2PayBtn;
	private TextView goodNameTv;
	private TextView goodPriceTv;
	private TextView goodNumEt;
	private TextView goodCountTv;
	private RadioButton zfbPayRb;
	private RadioButton wxPayRb;
	private String orderCode;
	private String orderTitle;
	private String orderPrice;
	private String num;
	private String sum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.v3_confirm_order_fv, container, false);
		// Order matters: obtainView copies these fields into the text views, so calling it first
		// would show null text, such as "null元" for the price.
		getOrderDate();
		obtainView(view);
		return view;
	}

	/**
	 * Every value is read as a string extra; a missing extra leaves its field null, and no value
	 * is checked or converted.
	 */
	public void getOrderDate() {
		Intent intent = getActivity().getIntent();
		orderCode = intent.getStringExtra("orderCode");
		orderTitle = intent.getStringExtra("orderTitle");
		num = intent.getStringExtra("num");
		orderPrice = intent.getStringExtra("orderPrice");
		sum = intent.getStringExtra("sum");
	};

	@Override
	public void obtainView(View v) {
		super.obtainView(v);
		go2PayBtn = (Button) v.findViewById(R.id.vco_commit_btn);
		goodNameTv = (TextView) v.findViewById(R.id.vco_name_tv);
		goodPriceTv = (TextView) v.findViewById(R.id.vco_unit_price_tv);
		goodNumEt = (TextView) v.findViewById(R.id.vco_num_et);
		goodCountTv = (TextView) v.findViewById(R.id.vco_total_price_tv);
		zfbPayRb = (RadioButton) v.findViewById(R.id.vco_zfb_rb);
		wxPayRb = (RadioButton) v.findViewById(R.id.vco_wx_icon_rb);

		// The total is shown exactly as it was passed in and is not worked out from the unit price
		// and count, so the screen can only be as consistent as the caller's extras.
		goodNameTv.setText(orderTitle);
		goodPriceTv.setText(orderPrice + "元");
		goodNumEt.setText(num);
		goodCountTv.setText(sum + "元");
		/**
		 * 为保证单选的有效性
		 */
		zfbPayRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking one button checks the other, so one stays selected. Trace: checking
				// the first button sets payType to 1 and unchecks the second. The second button's
				// listener then sets payType to 1 again and calls setChecked(true) on the first
				// button, which is already checked, so the chain stops there.
				if (isChecked == true) {
					payType = 1;
					wxPayRb.setChecked(false);
				} else {
					payType = 2;
					wxPayRb.setChecked(true);
				}
			}
		});

		// This mirrors the listener above, with the types swapped: checked means type 2, unchecked
		// hands the selection back to type 1.
		wxPayRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == true) {
					payType = 2;
					zfbPayRb.setChecked(false);
				} else {
					payType = 1;
					zfbPayRb.setChecked(true);
				}
			}
		});

		go2PayBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Returns a fixed key="value" fragment in the form used when building a signed order
		// string.
		return "sign_type=\"RSA\"";
	}

	/**
	 * DESCRIPTION: 根据当前订单填充商品信息
	 */
	public void getDate() {
		// Builds a fresh model on each call from the current user id, the passed-in total and the
		// title, with an empty type.
		sgm = new SuggestGoodModel();
		sgm.id = mobileUser.id;
		sgm.arg1 = sum;
		sgm.title = orderTitle;
		sgm.type = "";
	}

	Handler mHandler = new Handler() {
		// Handles what values 1 and 2 the same way and ignores any other. msg.obj must be text
		// with at least three ';'-separated parts.
		public void handleMessage(Message msg) {
			new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
			case 2: {
				String requestOrder = msg.obj + "";
				// Takes the first part and strips letters, '|', '=' and braces so that only the
				// code remains. For example, "code={42}" becomes "42".
				String statusStrOrder = requestOrder.split(";")[0].replaceAll("[a-z|A-Z]", "").replaceAll("=", "")
						.replaceAll("[\\{\\}]", "");
				// The third part is sent unchanged as the "result" value.
				String statusResult = requestOrder.split(";")[2];
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("statusCode", statusStrOrder);
				map.put("result", statusResult);
				JSONObject alipayJson = new JSONObject(map);
				Log.e(TAG, "------------------------支付宝返回信息---------------------" + requestOrder);
				HashMap<String, String> params = AHttpParams.getInstance();
				// The JSON object goes to the server as its string form under one form field, next
				// to the count, the user and the order code read from the intent.
				params.put("alipay", "" + alipayJson);
				params.put("number", num);
				params.put("userId", mobileUser.id + "");
				params.put("out_trade_no", orderCode + "");
				Log.e(TAG, "------------------------- 获取回调列表参数:" + params.toString());
				NewGsonRequest<JsonHolder<String>> getFirstDataResponse = new NewGsonRequest<JsonHolder<String>>(
						1, "http://api.app.example:81/v32/CarWelfare/Finish",
						new TypeToken<JsonHolder<String>>() {
						}, responseListener(), null, params);
				// Caching is turned off so that each result is actually posted.
				getFirstDataResponse.setShouldCache(false);
				AHttp.getRequestQueue().add(getFirstDataResponse);
			}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		v.getId();
	}

	private Response.Listener<JsonHolder<String>> responseListener() {
		return new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				// A null response or any state other than 200 is ignored without a message. The
				// next screen opens only when the text matches exactly; any other text is just
				// shown as a toast.
				if (null != response) {
					if (response.state == 200) {
						if (response.msg.equals("购买成功")) {
							ToastFactory.toast(getActivity(), StringUtil.getRealStr(response.msg, "购买成功"), "success");
							Intent intent = new Intent();
							intent.setClass(getActivity(), ConsumListActivity.class);
							startActivity(intent);
							getActivity().finish();
						} else {
							ToastFactory.toast(getActivity(), StringUtil.getRealStr(response.msg, "购买成功"), "success");
						}
					}
				}
			}
		};
	}

}

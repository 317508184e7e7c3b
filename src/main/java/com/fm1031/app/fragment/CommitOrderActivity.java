/*
 * Order confirmation screen for one item: it reads the item id, title and unit price from the
 * launching intent, lets the user change the quantity, and posts a purchase request. When the user
 * profile has no mobile number, an SMS-code row is shown, and the user must request and type a
 * code first; codePost sends that request while a 59-second TimeCount and a delayed Handler lock
 * the code button. Tapping commit goes through getDate, which validates fields, then commitOrder,
 * which builds the form parameters and queues the request. A successful purchase reply opens
 * TradeActivity with the price, quantity, total and generated trade number, and every request
 * shows the loading dialog built in initData until its listener dismisses it.
 */
package com.fm1031.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.activity.TradeActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.pay.ALiPayActivity;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * 提交订单
 */
public class CommitOrderActivity extends MyActivity implements View.OnClickListener {

	private static final String TAG = CommitOrderActivity.class.getSimpleName();

	private Button commitOrderBtn;
	/**
	 * Shared singleton: its id is sent as userId in both requests, and its mobile decides whether
	 * an SMS code is needed.
	 */
	private MobileUser mobileUser = MobileUser.getInstance();
	private EditText goodNumEt, vcoCodeEt, vcoMobileEt;
	private Button codeIconBt, addNumBtn, minusNumBtn;
	private TextView goodNameTv, goodPriceTv, goodCountTv;

	/**
	 * Copied from the intent extras "orderId", "orderTitle" and "orderPrice"; orderPrice stays a
	 * string so BigDecimal can multiply it exactly.
	 */
	private String orderid, orderTitle, orderPrice; // 商品id
	public LoadingDialog postDataPgb;
	/**
	 * Current quantity, kept in step with goodNumEt by the plus and minus handlers and sent as
	 * "number".
	 */
	private int num = 1;// 默认数量
	/**
	 * Total forwarded to TradeActivity; starts as the unit price and stays 0 if that price is
	 * missing or not numeric.
	 */
	private float sum;// 金额
	private TimeCount time;

	/**
	 * Generated anew in each commitOrder call and passed both to the server and to TradeActivity,
	 * so the next screen sees the same number the server got.
	 */
	private String outTradeNo;// 订单编号
	private LinearLayout codeIsNotLl;
	/**
	 * 判断是否需要获取验证码 true 需要 false 不需要
	 */
	private boolean isNot = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_commit_order_activity);

	}

	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		// 接收传递过来的值
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderId");
		orderTitle = intent.getStringExtra("orderTitle");
		orderPrice = intent.getStringExtra("orderPrice");

		try {
			// Float.valueOf throws on null or non-numeric text; the catch leaves sum at 0 instead
			// of stopping the screen.
			sum = Float.valueOf(orderPrice);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initUi() {
		// Reads orderTitle and orderPrice, which doBeforSetUI fills in, so that hook must have run
		// before this one.
		super.initUi();
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("提交订单");

		commitOrderBtn = (Button) findViewById(R.id.vco_commit_btn);
		codeIconBt = (Button) findViewById(R.id.vco_code_icon_bt);

		vcoMobileEt = (EditText) findViewById(R.id.vco_mobile_et);
		addNumBtn = (Button) findViewById(R.id.vco_add_bt);
		minusNumBtn = (Button) findViewById(R.id.vco_minus_bt);

		goodCountTv = (TextView) findViewById(R.id.vco_total_price_tv);
		goodNumEt = (EditText) findViewById(R.id.vco_num_et);
		goodNameTv = (TextView) findViewById(R.id.vco_name_tv);
		goodPriceTv = (TextView) findViewById(R.id.vco_unit_price_tv);
		vcoCodeEt = (EditText) findViewById(R.id.vco_code_et);
		codeIsNotLl = (LinearLayout) findViewById(R.id.code_is_not_ll);
		// 判断含有手机号
		if (!StringUtil.emptyAll(mobileUser.mobile)) {
			vcoMobileEt.setText(mobileUser.mobile + "");
			isNot = false;
			codeIsNotLl.setVisibility(View.GONE);
		} else {
			isNot = true;
			// 获取焦点
			vcoMobileEt.setFocusable(true);
			vcoMobileEt.setFocusableInTouchMode(true);
			vcoMobileEt.requestFocus();
			codeIsNotLl.setVisibility(View.VISIBLE);
		}
		// 显示商品名称
		if (!StringUtil.emptyAll(orderTitle)) {
			goodNameTv.setText(orderTitle + "");
		}
		// 显示金额
		if (!StringUtil.emptyAll(orderPrice)) {
			goodPriceTv.setText(orderPrice + "元");
			// With the default quantity of 1 the total equals the unit price, e.g. "12.50" shows
			// as "12.50元" in both views.
			goodCountTv.setText(orderPrice + "元");
		}
		// 59000 ms in 1000 ms steps, matching the 59000 ms delay used in onClick to re-enable the
		// code button.
		time = new TimeCount(59000, 1000);
	}

	@Override
	public void initListener() {
		super.initListener();
		commitOrderBtn.setOnClickListener(this);
		codeIconBt.setOnClickListener(this);
		addNumBtn.setOnClickListener(this);
		minusNumBtn.setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// Must exist before any click reaches codePost or commitOrder, since both call show on it
		// and the listeners dismiss it.
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
	}

	/*
	 * 发送短信验证码
	 */

	private void codePost() {
		postDataPgb.show();

		String moblies = vcoMobileEt.getText() + "";

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("mobile", moblies);

		Log.d(TAG, "订单确认请求参数:" + params.toString());

		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://shop.example:81/v32/CarWelfare/sendSms", new TypeToken<JsonHolder<String>>() {
				}, responseListenerCodeOrder(), errorListener, params);
		// Caching is off so every tap reaches the server instead of reusing an earlier reply.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	/**
	 * 请求成功的数据
	 */
	private Response.Listener<JsonHolder<String>> responseListenerCodeOrder() {
		return new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				postDataPgb.dismiss();
				// Only failures are reported; on state 200 no toast appears, and the countdown
				// started in onClick is the only feedback.
				if (response.state != 200) {
					String s;
					if (StringUtil.emptyAll(response.msg)) {
						s = getString(R.string.qdh_pub_failed);
					} else {
						s = response.msg;
					}
					ToastFactory.toast(CommitOrderActivity.this, s, "failed", false);
				}

			}
		};
	}

	/**
	 * 获取页面值
	 */
	private void getDate() {
		// With isNot true, the mobile and the trimmed code must both be non-empty before
		// commitOrder runs; with isNot false the prefilled number is used unchecked.
		String moblies = vcoMobileEt.getText() + "";
		if (isNot) {
			if (StringUtil.emptyAll(moblies)) {
				ToastFactory.toast(CommitOrderActivity.this, "请输入手机号", "failed", false);
			} else if (StringUtil.emptyAll(vcoCodeEt.getText().toString().trim())) {
				ToastFactory.toast(CommitOrderActivity.this, "请输入验证码", "failed", false);
			} else {
				commitOrder();
			}
		} else {
			commitOrder();
		}
	}

	/**
	 * 请求数据 提交订单
	 */

	private void commitOrder() {
		postDataPgb.show();
		// A new trade number per attempt, so resubmitting after a failure sends a different one.
		outTradeNo = ALiPayActivity.getOutTradeNo();// 订单编号

		String moblies = vcoMobileEt.getText() + "";

		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id", orderid);
		params.put("userId", mobileUser.id + "");
		params.put("out_trade_no", outTradeNo);
		params.put("number", num + "");
		params.put("price", orderPrice);
		params.put("mobile", moblies);
		try {
			// The code parameter holds AESHelper.getEncryptStr applied to the stored "password"
			// preference and the trade number; if that throws, the request goes out without a code
			// parameter.
			params.put("code",
					AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), outTradeNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// isSmsCode is "1" with the typed code when the code row is shown, and "0" with an empty
		// smsCode otherwise.
		if (isNot) {
			params.put("isSmsCode", "1");
			if (StringUtil.emptyAll(vcoCodeEt.getText().toString().trim())) {
				ToastFactory.toast(CommitOrderActivity.this, "请输入验证码", "failed", false);
				return;
			} else {
				params.put("smsCode", vcoCodeEt.getText().toString().trim());
			}
		} else {
			params.put("isSmsCode", "0");
			params.put("smsCode", "");
		}

		Log.d(TAG, "订单确认请求参数:" + params.keySet().toString());

		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://shop.example:81/v32/CarWelfare/Buy", new TypeToken<JsonHolder<String>>() {
				}, responseListenerCommitOrder(), errorListener, params);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	/**
	 * 请求成功的数据
	 */
	private Response.Listener<JsonHolder<String>> responseListenerCommitOrder() {
		return new Response.Listener<JsonHolder<String>>() {

			@Override
			public void onResponse(JsonHolder<String> response) {
				postDataPgb.dismiss();
				// On state 200 the values travel as string extras; sum is turned into text with +
				// "", e.g. 37.5f becomes "37.5".
				if (response.state == 200) {
					Intent intent = new Intent();
					intent.setClass(CommitOrderActivity.this, TradeActivity.class);
					intent.putExtra("orderPrice", orderPrice);
					intent.putExtra("num", num + "");
					intent.putExtra("orderTitle", orderTitle);
					intent.putExtra("sum", sum + "");
					intent.putExtra("orderid", orderid);
					intent.putExtra("outTradeNo", outTradeNo);
					startActivity(intent);
				} else {
					String s;
					if (StringUtil.emptyAll(response.msg)) {
						s = getString(R.string.qdh_pub_failed);
					} else {
						s = response.msg;
					}
					ToastFactory.toast(CommitOrderActivity.this, s, "failed", false);
				}

			}
		};
	}

	/**
	 * 请求出错 关闭提示窗
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		// Shared by both requests, so any network failure closes the dialog and shows the same
		// message.
		@Override
		public void onErrorResponse(VolleyError error) {
			postDataPgb.dismiss();
			ToastFactory.toast(CommitOrderActivity.this, "网络异常，请稍后重试", "error");
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 添加数量
		case R.id.vco_add_bt:
			try {
				// The quantity is read back from goodNumEt, so a hand-typed number is honoured;
				// non-numeric text throws and the catch leaves everything unchanged.
				String num1 = goodNumEt.getText().toString().trim();

				// This local num shadows the field, which is why the field is written through
				// CommitOrderActivity.this.num below.
				int num = Integer.valueOf(num1);
				if (num <= 1) {
					// Moving up from quantity 1 recolours the minus button to show it can be used
					// again.
					minusNumBtn.setBackgroundColor(getResources().getColor(R.color.order_add_color));
				}
				goodNumEt.setText((num + 1) + "");
				String vco_num = goodNumEt.getText().toString().trim();

				CommitOrderActivity.this.num = Integer.valueOf(vco_num);

				BigDecimal orderPriceAdd = new BigDecimal(orderPrice);
				BigDecimal orderNumAdd = new BigDecimal(CommitOrderActivity.this.num);
				// BigDecimal keeps the shown total free of float rounding: price "12.50" times 3
				// prints "37.50元", and sum then holds the float 37.5.
				goodCountTv.setText(String.valueOf(orderPriceAdd.multiply(orderNumAdd)) + "元");
				sum = orderPriceAdd.multiply(orderNumAdd).floatValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 减少数量
		case R.id.vco_minus_bt:
			try {
				String num = goodNumEt.getText().toString().trim();
				int nump = Integer.valueOf(num);
				// Going from 2 to 1 recolours the minus button as the lower limit is reached; at 1
				// the branch below is skipped, so the quantity never drops under 1.
				if (nump == 2) {
					minusNumBtn.setBackgroundColor(getResources().getColor(R.color.popup_minus_color));
				}
				if (nump != 1) {
					goodNumEt.setText((nump - 1) + "");
					String vco_num = goodNumEt.getText().toString().trim();
					CommitOrderActivity.this.num = Integer.valueOf(vco_num);
					BigDecimal orderPriceMinus = new BigDecimal(orderPrice);
					BigDecimal orderNumminus = new BigDecimal(CommitOrderActivity.this.num);
					goodCountTv
							.setText(String.valueOf(orderPriceMinus.multiply(orderNumminus)) + "元");
					sum = orderPriceMinus.multiply(orderNumminus).floatValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// 获取验证码
		case R.id.vco_code_icon_bt:
			String moblie = vcoMobileEt.getText() + "";
			// Only a non-empty 11-character entry passes; anything else shows a toast and returns
			// before codePost.
			if (!StringUtil.emptyAll(moblie) && moblie.length() == 11) {
				try {
					// The countdown relabels the button each second and unlocks it in onFinish.
					time.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				codeIconBt.setClickable(false);
				codeIconBt.setBackgroundColor(getResources().getColor(R.color.v3_font_q_content));
				// Separately from TimeCount, this restores the button colour and clickability
				// after the same 59000 ms.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						codeIconBt.setBackgroundColor(getResources().getColor(R.color.v3_font_green));
						codeIconBt.setClickable(true);
					}
				}, 59000);
			} else {
				ToastFactory.toast(CommitOrderActivity.this, "请输入正确的手机号！", "failed", false);
				return;
			}
			codePost();
			break;
		// 提交订单
		case R.id.vco_commit_btn:

			getDate();
			break;

		default:
			break;
		}
	}

	/**
	 * Inner class so it can reach codeIconBt; it shows the seconds left on the button and keeps it
	 * unclickable until the count ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Relabels the button for a second request and unlocks it.
			codeIconBt.setText("重新验证");
			codeIconBt.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			codeIconBt.setClickable(false);
			// Whole seconds come from integer division, e.g. 41500 ms left shows "重新获取(41)".
			codeIconBt.setText("重新获取(" + millisUntilFinished / 1000 + ")");
		}
	}
}

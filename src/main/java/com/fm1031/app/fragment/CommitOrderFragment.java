/*
 * Shows an order handed over in the host activity's intent, lets the user pick Alipay or WeChat
 * payment, and starts that payment after the server confirms the order. onCreateView wires the
 * views and the pay-type rows, then getIntentDateFm fills the fields and the order state. On
 * submit, getDate builds paymodel from that state, and initGetDate posts it to CheckOrder. A 200
 * reply hands paymodel and mHandler to Pay, and mHandler later receives the payment result.
 * payType is shared by the row listeners, onClick and the Pay calls, and getDate must fill
 * paymodel before initGetDate reads it.
 */
package com.fm1031.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.AFragment;
import com.fm1031.app.BaseApp;
import com.fm1031.app.activity.ConsumListActivity;
import com.fm1031.app.config.CityConstant;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.model.RequestModel;
import com.fm1031.app.model.WechatKey;
import com.fm1031.app.pay.Pay;
import com.fm1031.app.pay.Result;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.fm1031.app.wxpay.MD5;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.math.BigDecimal;
import java.util.HashMap;

public class CommitOrderFragment extends AFragment implements View.OnClickListener {

	public static final String TAG = "CommitOrderFragment";

	private MobileUser mobileUser = MobileUser.getInstance();

	private Button commitOrderBtn;
	private EditText goodNumEt;
	private TextView goodNameTv, goodPriceTv, goodCountTv;
	private String userId;
	private String orderid, orderTitle, orderPrice; // 商品id
	private int num = 1;// 默认数量
	private float sum;// 金额
	private String orderCode;
	private String orderCodeWX;
	public LoadingDialog postDataPgb;
	private Context context;
	private TextView zfbPayRb;
	private TextView wxPayRb;
	private RelativeLayout zfbRL;
	private RelativeLayout wxRL;
	private IWXAPI api;
	private WechatKey wechatKey;
	private PayModel paymodel;
	private static final int ZFB_PAY = 1;
	private static final int WX_PAY = 2;
	/**
	 * Alipay is preselected, and the two row listeners in obtainView change it.
	 */
	private int payType = ZFB_PAY;// 默认支付宝
	// 商户交易流水号
	private String outTradeNo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.v3_commit_order_fv, container, false);
		context = getActivity();
		obtainView(view);
		getIntentDateFm();
		return view;
	}

	@Override
	public void obtainView(View v) {
		super.obtainView(v);
		commitOrderBtn = (Button) v.findViewById(R.id.vco_commit_btn);
		goodNameTv = (TextView) v.findViewById(R.id.vco_name_tv);
		goodPriceTv = (TextView) v.findViewById(R.id.vco_unit_price_tv);
		goodNumEt = (EditText) v.findViewById(R.id.vco_num_et);
		goodCountTv = (TextView) v.findViewById(R.id.vco_total_price_tv);
		commitOrderBtn.setOnClickListener(this);
		zfbRL = (RelativeLayout) v.findViewById(R.id.vco_zfb_rl);
		wxRL = (RelativeLayout) v.findViewById(R.id.vco_wx_rl);
		zfbPayRb = (TextView) v.findViewById(R.id.vco_zfb_rb);
		wxPayRb = (TextView) v.findViewById(R.id.vco_wx_icon_rb);
		// Each row sets payType and swaps the two indicator backgrounds, so only the chosen method
		// looks selected.
		zfbRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = ZFB_PAY;
				wxPayRb.setBackgroundResource(R.drawable.vco_zf_norb_bg);
				zfbPayRb.setBackgroundResource(R.drawable.vco_zf_yesrb_bg);
			}
		});
		wxRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payType = WX_PAY;
				wxPayRb.setBackgroundResource(R.drawable.vco_zf_yesrb_bg);
				zfbPayRb.setBackgroundResource(R.drawable.vco_zf_norb_bg);
			}
		});
	}

	@Override
	public void initData() {
		super.initData();
		// onClick shows this dialog, so it must exist before the submit button is pressed.
		postDataPgb = new LoadingDialog(getActivity());
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
	}

	/**
	 * 获取上一个页面传递过来的值
	 */
	public void getIntentDateFm() {
		Intent intent = getActivity().getIntent();
		try {
			orderid = intent.getStringExtra("orderid");
			orderTitle = intent.getStringExtra("orderTitle");
			orderPrice = intent.getStringExtra("orderPrice");
			// A missing or non-numeric "num" or "sum" throws NumberFormatException. The catch then
			// skips every later assignment and setText, and num keeps its default of 1.
			num = Integer.valueOf(intent.getStringExtra("num"));
			sum = Float.valueOf(intent.getStringExtra("sum"));
			outTradeNo = intent.getStringExtra("outTradeNo");
			// 显示
			goodNameTv.setText(orderTitle);
			// 显示金额
			goodPriceTv.setText(orderPrice + "元");
			// The float is printed as is, so a sum of 12.5 shows as "12.5元".
			goodCountTv.setText(sum + "元");

			goodNumEt.setText(num + "");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交订单
		case R.id.vco_commit_btn:
			postDataPgb.show();
			// The button is disabled for 5000 ms to damp repeated submits; the Handler posts the
			// re-enable back to this thread.
			commitOrderBtn.setClickable(false);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					commitOrderBtn.setClickable(true);
				}
			}, 5000);

			getDate(payType);
			break;
		default:
			break;
		}
	}

	public void initGetDate(final int type) {
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		// Relies on getDate having just built paymodel with orderCode set to outTradeNo.
		params.put("out_trade_no", paymodel.orderCode + "");
		Log.e(TAG, "-------------------------参数---------------" + params);
		getDataResponse = new NewGsonRequest<JsonHolder<RequestModel>>(1,
				"http://shop.example:81/v32/CarWelfare/CheckOrder", new TypeToken<JsonHolder<RequestModel>>() {
				}, new Response.Listener<JsonHolder<RequestModel>>() {
					@Override
					public void onResponse(final JsonHolder<RequestModel> response) {
						Log.i(TAG, "----onResponse---:" + response);
						postDataPgb.dismiss();
						// Only state 200 proceeds to payment; the type passed in from getDate
						// picks the route.
						if (response != null && response.state == 200) {
							if (type == ZFB_PAY) {
								Pay.getPay(context, payType, paymodel, alipayStr, mHandler);
							} else if (type == WX_PAY) {
								// With no WeChat app id configured, getWXchatKey runs first, and
								// message 101 in mHandler later starts the payment.
								if (StringUtil.emptyAll(CityConstant.APP_ID)) {
									Pay.getWXchatKey(context, payType, paymodel, alipayStr, mHandler);
								} else {
									Pay.getPay(context, payType, paymodel, alipayStr, mHandler);
								}
							}
						} else {
							String s;
							// A null reply or an empty msg falls back to an "order expired" text.
							if (response == null || StringUtil.empty(response.msg)) {
								s = "订单已过期";
							} else {
								s = response.msg;
							}
							ToastFactory.toast(getActivity(), s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						ToastFactory.toast(getActivity(), "网络异常，请稍后重试", "error");
					}
				}, params);
		// Caching is off, so every submit checks the order with the server again.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	public void getDate(int type) {
		paymodel = new PayModel();

		// Refreshes the user before mobileUser.id is copied into paymodel.
		UserUtil.initUser();
		// 获取传递过来的值
		paymodel.userId = mobileUser.id;
		paymodel.orderTitle = orderTitle;
		paymodel.orderPrice = orderPrice;// 单价
		paymodel.num = num;// 数量
		paymodel.orderid = orderid;// 商品订单号
		if (type == ZFB_PAY) {
			// Alipay takes the total in yuan as text, for example "12.5".
			paymodel.sum = sum + "";// 总价
			paymodel.orderCode = outTradeNo;
			initGetDate(ZFB_PAY);
		} else if (type == WX_PAY) {
			// WeChat takes the total in fen, so sum is multiplied by 100 and truncated to int. For
			// example, 12.5 gives "1250".
			BigDecimal orderPriceAdd = new BigDecimal(sum);
			BigDecimal orderNumAdd = new BigDecimal(100);
			paymodel.sum = String.valueOf((int) orderPriceAdd.multiply(orderNumAdd).floatValue());

			MD5.getMessageDigest(String.valueOf(outTradeNo).getBytes());
			paymodel.orderCode = outTradeNo;
			initGetDate(WX_PAY);
		}

	}

	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	private String alipayStr;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Constructing Result parses msg.obj into the static resultStatus and memo fields that
			// are read below. msg.obj must therefore be a String or null.
			new Result((String) msg.obj);
			String status = Result.resultStatus;

			switch (msg.what) {
			// 微信预付单获取后发起支付
			case 101:
				Pay.getPay(context, payType, paymodel, alipayStr, mHandler);
				break;
			case RQF_PAY:
				// Status "9000" counts as a paid order. The app then opens the consumption list
				// and closes the trade and product detail pages.
				if (status != null && status.equals("9000")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ConsumListActivity.class);
					startActivity(intent);
					BaseApp.exitActivity("TradeActivity");// 关闭当前交易页面
					BaseApp.exitActivity("ProductDetailsActivity");// 关闭之前购买页面

				} else {
					// Shows Result.memo, with "购买失败" passed to getRealStr as the fallback text.
					ToastFactory.toast(getActivity(), StringUtil.getRealStr(Result.memo, "购买失败"), "error");
				}
				break;
			default:
				break;
			}
		}
	};

}

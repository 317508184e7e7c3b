package com.fm1031.app.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fm1031.app.api.Api;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.PayModel;
import com.fm1031.app.model.WechatKey;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.StringUtil;
import com.google.gson.reflect.TypeToken;
import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * Payment of an order: payType 1 pays with Alipay, 2 with WeChat Pay. Stands in for the Alipay
 * SDK's client (PayTask.pay) and for WeChat Pay (IWXAPI.sendReq of a PayReq): neither client is
 * present here, so no payment is ever made. Every payment answers "unpaid": the handler receives
 * what {@link #RQF_PAY} with an Alipay-format result text whose resultStatus is "4000" (支付失败)
 * and whose memo says why; {@link Result} parses it.
 * <p>
 * Only a test may set {@link #testResultStatus} to have the payment answer another status; the app
 * never sets it.
 */
public class Pay {

	public static final String TAG = "Pay";

	/** Message what of a payment result (obj: result text). */
	public static final int RQF_PAY = 1;

	/** Message what sent once the WeChat Pay key is fetched (obj: null); the caller then pays. */
	public static final int WX_KEY_READY = 101;

	public static final int ZFB_PAY = 1;

	public static final int WX_PAY = 2;

	/** Status of an unpaid order: 订单支付失败. */
	public static final String STATUS_FAILED = "4000";

	/** For tests only: when set, the payment answers this resultStatus. Never set by the app. */
	public static String testResultStatus;

	/** WeChat Pay key of the server (CarWelfare/WechatConfig), once fetched. */
	private static WechatKey wechatKey;

	/**
	 * Pays the order described by payModel. The answer is delivered to handler as a
	 * {@link #RQF_PAY} message.
	 */
	public static void getPay(Context context, int payType, PayModel payModel, String alipayStr, Handler handler) {
		Log.e(TAG, "----getPay---payType:" + payType + " " + payModel);
		// No handler means nowhere to answer, so no message is sent.
		if (handler == null) {
			return;
		}
		String memo;
		// Order data is checked first; a missing code or sum wins over the payment kind.
		if (payModel == null || StringUtil.emptyAll(payModel.orderCode) || StringUtil.emptyAll(payModel.sum)) {
			memo = "订单信息有误，未支付";
		} else if (payType == WX_PAY) {
			// The key comes only from getWXchatKey; until then the memo says it is missing.
			if (wechatKey == null) {
				memo = "未获取到微信支付信息，未支付";
			} else {
				memo = "未安装微信，订单未支付";
			}
		} else {
			memo = "未安装支付宝，订单未支付";
		}
		String status = STATUS_FAILED;
		// A test status replaces the failure and clears memo, even for a bad order.
		if (testResultStatus != null) {
			status = testResultStatus;
			memo = "";
		}
		// Exactly one RQF_PAY message per call with a handler.
		sendResult(handler, status, memo);
	}

	/**
	 * Fetches the WeChat Pay key from the server, then sends {@link #WX_KEY_READY} to handler (whose
	 * owner calls {@link #getPay} with it); when the key cannot be had the payment answers unpaid.
	 */
	public static void getWXchatKey(Context context, int payType, PayModel payModel, String alipayStr,
			final Handler handler) {
		HashMap<String, String> params = AHttpParams.getInstance();
		NewGsonRequest<JsonHolder<WechatKey>> request = new NewGsonRequest<JsonHolder<WechatKey>>(1, Api.WECHATKEY,
				new TypeToken<JsonHolder<WechatKey>>() {
				}, new Response.Listener<JsonHolder<WechatKey>>() {
					@Override
					public void onResponse(JsonHolder<WechatKey> response) {
						Log.i(TAG, "----WechatConfig---:" + response);
						// Kept in a static field, so later getPay calls in the process see it.
						if (response != null && response.state == 200 && response.data != null) {
							wechatKey = response.data;
							if (handler != null) {
								handler.sendEmptyMessage(WX_KEY_READY);
							}
						} else if (handler != null) {
							// The server's msg is preferred; the default text is used when there
							// is no reply or msg is empty.
							sendResult(handler, STATUS_FAILED, response == null || StringUtil.empty(response.msg)
									? "获取微信支付信息失败" : response.msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure also answers unpaid, so the caller gets one message
						// either way.
						if (handler != null) {
							sendResult(handler, STATUS_FAILED, "获取微信支付信息失败");
						}
					}
				}, params);
		// Not cached: each call fetches the key anew.
		request.setShouldCache(false);
		AHttp.getRequestQueue().add(request);
	}

	private static void sendResult(Handler handler, String status, String memo) {
		// Text in the format Result parses, such as
		// resultStatus={4000};memo={未安装支付宝，订单未支付};result={}; Result splits on ';', so a memo
		// holding one is cut there.
		String text = "resultStatus={" + status + "};memo={" + memo + "};result={}";
		// obj carries the result text.
		Message msg = handler.obtainMessage(RQF_PAY, text);
		handler.sendMessage(msg);
	}
}

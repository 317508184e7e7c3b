/*
 * Shows the details of one merchant order and lets the user cancel the reservation. initData reads
 * the order id from the intent and posts it to the order-detail endpoint. The response fills the
 * shared orderDetail field, and initOrderDetail copies it into the views. Tapping the bottom bar
 * calls reservaNo, which posts a signed cancel request and, on success, opens a fresh
 * MerchantOrderActivity and exits this screen. The header, once the detail has loaded, opens
 * MerchantDetailsActivity for the order's business.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class MerchantOrderReservaActivity extends MyActivity implements
		View.OnClickListener {

	/** LOG TAG */
	public final static String TAG = MerchantOrderReservaActivity.class
			.getSimpleName();
	/**
	 * Starts as an empty instance so a header tap before the detail arrives still has an object to
	 * read businessId from. The response object replaces it whole.
	 */
	private OrderDetail orderDetail = new OrderDetail();

	private ImageView merchantIv;
	private TextView titleTv, adressTv, itemTv, timeTv, ordernoTv;
	private RatingBar mdDetailRb;
	private RelativeLayout headOrder, appraisalAbout;
	private LinearLayout bottomLl;
	private ProgressBar loadingPb;
	private LinearLayout appraisalLl;
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * The order id from the "id" intent extra, set in initData and sent with both the detail and
	 * the cancel request. If the extra is absent, id + "" sends the text "null".
	 */
	private String id;
	private LoadingDialog dialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_order_reserva);

	}

	@Override
	public void initUi() {
		super.initUi();
		// navRightBtn and navTitleTv are inherited from MyActivity, so super.initUi() must run
		// before this line.
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("订单详情");
		merchantIv = (ImageView) findViewById(R.id.merchant_Iv);
		titleTv = (TextView) findViewById(R.id.title_merchant);
		adressTv = (TextView) findViewById(R.id.adress_merchant);
		mdDetailRb = (RatingBar) findViewById(R.id.md_detail_rb);
		itemTv = (TextView) findViewById(R.id.item_merchant);
		timeTv = (TextView) findViewById(R.id.time_merchant);
		ordernoTv = (TextView) findViewById(R.id.orderno_merchant);
		headOrder = (RelativeLayout) findViewById(R.id.head_order);
		headOrder.setOnClickListener(this);
		appraisalAbout = (RelativeLayout) findViewById(R.id.appraisal_about);
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
		bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
		bottomLl.setOnClickListener(this);
		appraisalLl = (LinearLayout) findViewById(R.id.appraisal_ll);
		// Making the appraisal container focusable and requesting focus lets it hold the initial
		// focus instead of another focusable view in the layout.
		appraisalLl.setFocusable(true);
		appraisalLl.setFocusableInTouchMode(true);
		appraisalLl.requestFocus();
	}

	@Override
	public void initData() {
		super.initData();
		id = getIntent().getStringExtra("id");

		/** 发请求获取数据 */
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("id", id + "");
		Log.e(TAG, "-------------------------产品详情参数---------------" + params);
		// getDataResponse is an inherited field. reservaNo later reuses it, so it always refers to
		// the most recently built request.
		getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(
				1, "http://api.merchant-service.example:81/v32/BusinessOrder/OrderDetail",
				new TypeToken<JsonHolder<OrderDetail>>() {
				}, new Response.Listener<JsonHolder<OrderDetail>>() {
					@Override
					public void onResponse(JsonHolder<OrderDetail> response) {
						Log.i(TAG, "----onResponse---:" + response);
						// A null body, missing data or any state other than 200 returns silently,
						// so the progress bar stays visible and the hidden sections stay hidden.
						if (response == null || response.data == null
								|| response.state != 200)
							return;

						orderDetail = response.data;
						initOrderDetail();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(MerchantOrderReservaActivity.this,
								"加载出错", "error");
					}
				}, params);
		// Both requests in this class share tag 1001, so anything that cancels by that tag affects
		// whichever one is in flight.
		getDataResponse.setTag(1001);
		// Caching is off, so every time the screen opens it fetches the current order state.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Reveals the detail sections, hides the spinner and binds the order fields. It runs only from
	 * the successful detail response.
	 */
	private void initOrderDetail() {
		appraisalAbout.setVisibility(View.VISIBLE);
		loadingPb.setVisibility(View.GONE);
		bottomLl.setVisibility(View.VISIBLE);
		// The merchant image is loaded only when head is non-empty. Otherwise the layout's default
		// image stays in place.
		if (!StringUtil.empty(orderDetail.head)) {
			imageLoader.displayImage(
					ImageHelper.getCompereHeadThumb(orderDetail.head),
					merchantIv);
		}
		titleTv.setText(orderDetail.businessName);
		adressTv.setText(orderDetail.businessAddress);
		// drill is on a ten-point scale and is halved onto five stars with half-star steps. For
		// example, 7 becomes 3.5 stars. A zero rating sets no step size and shows no stars.
		if (Float.valueOf(orderDetail.drill) == 0) {
			mdDetailRb.setNumStars(5);
			mdDetailRb.setRating(0);
		} else {
			mdDetailRb.setStepSize(0.5f);
			mdDetailRb.setNumStars(5);
			mdDetailRb.setRating((Float.valueOf(orderDetail.drill)) / 2);
		}
		itemTv.setText(orderDetail.content);
		timeTv.setText(orderDetail.createTime);
		ordernoTv.setText(orderDetail.cardNo);

	}

	/**
	 * Shows a non-cancelable loading dialog, then posts the cancel request. userId comes from the
	 * MobileUser singleton and id from the intent.
	 */
	private void reservaNo() {
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLoadText("正在取消预约");
		dialog.show();
		// A new random key is made for each call. It is sent as "key" and is also used with the
		// stored password to build "code".
		String codeNo = RandomUtils.getOutTradeNo(12);

		/** 发请求取消预约 */
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("id", id + "");
		params.put("key", codeNo + "");
		// If encryption throws, the trace is printed and "code" is simply left out, but the
		// request is still sent.
		try {
			params.put("code",
					AESHelper.getEncryptStr(BaseApp.mApp.kv.getString(
							"password", ""), codeNo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG, "-------------------------产品详情参数---------------" + id);
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(
				1, "http://api.merchant-service.example:81/v32/BusinessOrder/Cancel",
				new TypeToken<JsonHolder<String>>() {
				}, new Response.Listener<JsonHolder<String>>() {
					@Override
					public void onResponse(JsonHolder<String> response) {
						// The dialog is dismissed first on both the success and the error path, so
						// it never outlives the request.
						dialog.dismiss();
						Log.i(TAG, "----onResponse---:" + response);
						// On state 200, the server message is shown, or a generic success string
						// if it is blank. Any other state shows the message or a generic failure
						// string.
						if (response.state == 200) {
							String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success)
									: response.msg;
							ToastFactory.toast(MerchantOrderReservaActivity.this, msg,
									"success", false);
							// The existing order list is exited by its TAG, with any exception
							// swallowed. A new MerchantOrderActivity is then started and this
							// screen exits, so the user lands on a newly opened list.
							try {
								BaseApp.exitActivity(MerchantOrderActivity.TAG);
							} catch (Exception e) {
								e.printStackTrace();
							}
							 Intent intent =new Intent();
							 intent.setClass(MerchantOrderReservaActivity.this, MerchantOrderActivity.class);
							 startActivity(intent);
							BaseApp.exitActivity(TAG);
						} else {
							String msg = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
									: response.msg;
							ToastFactory.toast(MerchantOrderReservaActivity.this, msg,
									"failed", false);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						ToastFactory.toast(MerchantOrderReservaActivity.this,
								"加载出错", "error");
					}
				}, params);
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	@Override
	public void onClick(View v) {
		// Only two views are wired to this listener: the header opens the merchant page and the
		// bottom bar starts the cancel.
		switch (v.getId()) {
		case R.id.head_order: {
			Intent intent = new Intent();
			// businessId is null until the detail response has arrived, because orderDetail starts
			// empty.
			intent.putExtra("businessId", orderDetail.businessId);
			intent.setClass(MerchantOrderReservaActivity.this,
					MerchantDetailsActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.bottom_ll:
			reservaNo();
			break;
		default:
			break;
		}
	}
}

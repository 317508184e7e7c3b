/*
 * Shows the details of one expired merchant order, with no actions except opening the merchant's
 * page. initData posts the order id from the intent to the order-detail endpoint. A successful
 * response replaces orderDetail, and initOrderDetail then binds the fields and forces the status
 * text to "expired". Tapping the header passes the order's businessId to MerchantDetailsActivity.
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
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.OrderDetail;
import com.fm1031.app.util.Log;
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

public class MerchantOrderReservaFailActivity extends MyActivity implements
		View.OnClickListener {

	/** LOG TAG */
	public final static String TAG = MerchantOrderReservaFailActivity.class
			.getSimpleName();
	/**产品已过期**/
	private static final int EXPIRED = -1;
	
	/**
	 * Starts empty so a header tap before the response arrives still reads a field instead of
	 * failing. It is replaced whole when the detail loads.
	 */
	OrderDetail orderDetail = new OrderDetail();

	private ImageView merchantIv;
	private TextView titleTv, adressTv, contentItemTv, createtimeTv, ordernoTv,
			merchant_statusTv;
	private RatingBar mdDetailRb;
	private RelativeLayout headOrder, appraisalAbout;
	private LinearLayout bottomLl;
	private ProgressBar loadingPb;
	private LinearLayout appraisalLl;
	/**
	 * Read from the "id" intent extra in initData. A missing extra is sent as the text "null".
	 */
	private String id;
	private LoadingDialog dialog;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_order_reserva_fail);

	}

	@Override
	public void initUi() {
		super.initUi();
		// navRightBtn and navTitleTv come from MyActivity and exist only after super.initUi().
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("订单详情");
		merchantIv = (ImageView) findViewById(R.id.merchant_Iv);
		titleTv = (TextView) findViewById(R.id.title_merchant);
		adressTv = (TextView) findViewById(R.id.adress_merchant);
		headOrder = (RelativeLayout) findViewById(R.id.head_order);
		headOrder.setOnClickListener(this);
		mdDetailRb = (RatingBar) findViewById(R.id.md_detail_rb);
		contentItemTv = (TextView) findViewById(R.id.content_item);
		createtimeTv = (TextView) findViewById(R.id.create_time);
		ordernoTv = (TextView) findViewById(R.id.card_no);
		merchant_statusTv = (TextView) findViewById(R.id.merchant_status);
		appraisalAbout = (RelativeLayout) findViewById(R.id.appraisal_about);
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
		bottomLl = (LinearLayout) findViewById(R.id.bottom_ll);
		// The dialog is built here with the text "正在请求" ("requesting") but is not shown by any
		// code in this class.
		dialog = new LoadingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setLoadText("正在请求");
		appraisalLl = (LinearLayout) findViewById(R.id.appraisal_ll);
		// Gives the appraisal container the initial focus so no other focusable view in the layout
		// takes it when the screen opens.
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
		getDataResponse = new NewGsonRequest<JsonHolder<OrderDetail>>(
				1, "http://api.merchant-service.example:81/v32/BusinessOrder/OrderDetail",
				new TypeToken<JsonHolder<OrderDetail>>() {
				}, new Response.Listener<JsonHolder<OrderDetail>>() {
					@Override
					public void onResponse(JsonHolder<OrderDetail> response) {
						Log.i(TAG, "----onResponse---:" + response);
						// A null body, missing data or a state other than 200 is ignored without
						// any message, so the progress bar keeps spinning.
						if (response == null || response.data == null
								|| response.state != 200)
							return;

						orderDetail = response.data;
						initOrderDetail();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.toast(
								MerchantOrderReservaFailActivity.this, "加载出错",
								"error");
					}
				}, params);
		// Tag 1001 groups this request for cancellation, and disabling the cache forces a fresh
		// fetch each time.
		getDataResponse.setTag(1001);
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	/**
	 * Runs only after a valid detail response. It reveals the hidden sections and hides the
	 * spinner before binding fields.
	 */
	private void initOrderDetail() {
		appraisalAbout.setVisibility(View.VISIBLE);
		loadingPb.setVisibility(View.GONE);
		bottomLl.setVisibility(View.VISIBLE);
		if (!StringUtil.empty(orderDetail.head)) {
			imageLoader.displayImage(
					ImageHelper.getCompereHeadThumb(orderDetail.head),
					merchantIv);
		}
		titleTv.setText(orderDetail.businessName);
		adressTv.setText(orderDetail.businessAddress);
		// The ten-point drill score is halved onto five stars with half steps. For example, 9
		// shows 4.5 stars, while 0 shows empty stars with the default step size.
		if (Float.valueOf(orderDetail.drill) == 0) {
			mdDetailRb.setNumStars(5);
			mdDetailRb.setRating(0);
		} else {
			mdDetailRb.setStepSize(0.5f);
			mdDetailRb.setNumStars(5);
			mdDetailRb.setRating((Float.valueOf(orderDetail.drill)) / 2);
		}
		contentItemTv.setText(orderDetail.content);
		createtimeTv.setText(orderDetail.createTime);
		ordernoTv.setText(orderDetail.cardNo);
		// The status is fixed to "expired" regardless of what the server returned, since this
		// screen is used only for that state.
		merchant_statusTv.setText("已过期");
	}

	@Override
	public void onClick(View v) {
		// Only the header is registered with this listener. The bottom bar is made visible but has
		// no click handling here.
		switch (v.getId()) {
		case R.id.head_order: {
			Intent intent = new Intent();
			// businessId is null if the header is tapped before the detail has loaded.
			intent.putExtra("businessId", orderDetail.businessId);
			intent.setClass(MerchantOrderReservaFailActivity.this,
					MerchantDetailsActivity.class);
			startActivity(intent);
		}
			break;

		default:
			break;
		}
	}
}

/*
 * Shows an existing review of a merchant order and lets the user change and resubmit it. The
 * intent extras supply the merchant and order ids. initData sends them to the comment-page
 * endpoint, and a successful reply fills the merchant name, address, image, star ratings and text.
 * The submit button runs getDate, which checks the input and then calls post; post sends the new
 * scores and text to the alter-comment endpoint. On success the order screens are closed and the
 * order list is reopened. initData reads businessId and orderno, so the intent must be read before
 * initData runs, and initOrderAppraisal needs the views bound in initUi.
 */
package com.fm1031.app.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.fm1031.app.model.OrderAppraisalModle;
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

import java.util.HashMap;

public class MerchantAppraisalRepair extends MyActivity implements View.OnClickListener {

	public static final String TAG = MerchantAppraisalRepair.class.getSimpleName();
	private Button postinfoBt;
	private RatingBar drillRb;
	private RatingBar serverDrillRb;
	private RatingBar specialtyDrillRb;
	private EditText infoEt;
	/**
	 * Filled by getDate from the form and read by post, so getDate must run before post.
	 */
	private String infoStr;
	private String serverNum;
	private String specialtyNum;
	/**
	 * Both are read from the intent in doGetBundleData and sent as request parameters in initData.
	 */
	private String businessId;
	private String orderno;
	private RelativeLayout appraisalAbout;
	private ProgressBar loadingPb;

	/**
	 * Created in initData, shown when post starts and dismissed in the alter-comment response
	 * listener.
	 */
	LoadingDialog postDataPgb;

	private TextView merchantNameTv;
	private TextView merchantAddressTv;
	private ImageView merchantIv;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Replaced by the loaded comment on a successful load; post takes commentId from it as the id
	 * of the review to change.
	 */
	OrderAppraisalModle orderAppraisal = new OrderAppraisalModle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_appraisal);

	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		Intent intent = getIntent();
		businessId = intent.getStringExtra("businessId");
		// The order id arrives under the "cardNo" extra and is sent as "orderId".
		orderno = intent.getStringExtra("cardNo");
	}

	@Override
	public void initUi() {
		super.initUi();
		navRightBtn.setVisibility(View.GONE);
		navTitleTv.setText("评价");
		postinfoBt = (Button) findViewById(R.id.postinfo_bt);
		postinfoBt.setOnClickListener(this);
		merchantNameTv = (TextView) findViewById(R.id.merchant_name);
		merchantAddressTv = (TextView) findViewById(R.id.merchant_address);
		drillRb = (RatingBar) findViewById(R.id.drill_rb);
		merchantIv = (ImageView) findViewById(R.id.car_Iv);
		serverDrillRb = (RatingBar) findViewById(R.id.server_rb);
		specialtyDrillRb = (RatingBar) findViewById(R.id.specialty_rb);
		infoEt = (EditText) findViewById(R.id.info_et);
		appraisalAbout = (RelativeLayout) findViewById(R.id.appraisal_about);
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);

	};

	@Override
	public void initData() {
		super.initData();
		postDataPgb = new LoadingDialog(this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
		HashMap<String, String> params = AHttpParams.getInstance();
		// String.valueOf turns a missing (null) extra into the text "null", so the request is
		// still built.
		params.put("userId", new StringBuilder(String.valueOf(mobileUser.id)).toString());
		params.put("businessId", new StringBuilder(String.valueOf(businessId)).toString());
		params.put("orderId", new StringBuilder(String.valueOf(orderno)).toString());
		Log.d(TAG, "请求参数:" + params.toString());
		getDataResponse = new NewGsonRequest<JsonHolder<OrderAppraisalModle>>(1,
				"http://api.merchant-service.example:81/v32/BusinessOrder/CommentPage", new TypeToken<JsonHolder<OrderAppraisalModle>>() {
				}, responseListenerOrderInit(), errorListener, params);
		// Caching is turned off so each load fetches the current review.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<OrderAppraisalModle>> responseListenerOrderInit() {
		return new Response.Listener<JsonHolder<OrderAppraisalModle>>() {

			@Override
			public void onResponse(JsonHolder<OrderAppraisalModle> response) {
				// Only state 200 counts as success; otherwise the server message is shown, or a
				// generic failure text when it is empty.
				if (response.state == 200) {
					orderAppraisal = response.data;
					initOrderAppraisal();
				} else {
					String msg;
					if (StringUtil.emptyAll(response.msg)) {
						msg = getString(R.string.qdh_pub_failed);
					} else {
						msg = response.msg;
					}
					ToastFactory.toast(MerchantAppraisalRepair.this, msg, "failed", false);
				}
			}
		};
	}

	private void initOrderAppraisal() {
		// Reveals the form and hides the spinner once data has arrived.
		appraisalAbout.setVisibility(View.VISIBLE);
		loadingPb.setVisibility(View.GONE);
		merchantNameTv.setText(orderAppraisal.businessName);
		merchantAddressTv.setText(orderAppraisal.businessAddress);
		try {
			// The merchant rating is parsed from text and halved onto 5 half-step stars. For
			// example "7" gives 3.5 stars, while "0" shows no stars.
			float dringInt = Float.valueOf(orderAppraisal.businessDrill);
			if (dringInt == 0) {
				drillRb.setNumStars(5);
				drillRb.setRating(0);
			} else {
				drillRb.setStepSize(0.5f);
				drillRb.setNumStars(5);
				drillRb.setRating(Float.valueOf(dringInt) / 2.0f);
			}

			// Service and professional scores are whole numbers shown as that many stars, e.g. "4"
			// gives 4 stars.
			int serverInt = Integer.valueOf(orderAppraisal.commentServiceScore);
			serverDrillRb.setNumStars(5);
			serverDrillRb.setRating(serverInt);

			int specialtyInt = Integer.valueOf(orderAppraisal.commentProScore);
			specialtyDrillRb.setNumStars(5);
			specialtyDrillRb.setRating(specialtyInt);

		} catch (Exception e) {
			e.printStackTrace();

		}
		// The merchant image is loaded only when a head path is present; otherwise the image view
		// keeps its layout default.
		if (!StringUtil.empty(orderAppraisal.businessHead)) {
			imageLoader.displayImage(ImageHelper.getCompereHeadThumb(orderAppraisal.businessHead), merchantIv);
		}
		// Pre-fills the previous review text so the user edits it rather than retyping.
		infoEt.setText(orderAppraisal.commentContent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postinfo_bt:
			// The post is sent only if getDate's checks pass.
			getDate();
			break;
		default:
			break;
		}

	}

	private void getDate() {
		infoStr = infoEt.getText().toString().trim();
		// getRating returns a float, so 3 stars becomes "3.0". An unrated bar gives "0.0", which
		// the check below rejects.
		serverNum = new StringBuilder(String.valueOf(serverDrillRb.getRating())).toString();
		specialtyNum = new StringBuilder(String.valueOf(specialtyDrillRb.getRating())).toString();
		// Checks run in order (service score, then professional score, then text), and only the
		// first failure is shown.
		if (StringUtil.emptyAll(serverNum) || serverNum.equals("0.0")) {
			ToastFactory.toast(this, "请对服务态度打分", "failed", false);
		} else if (StringUtil.emptyAll(specialtyNum) || specialtyNum.equals("0.0")) {
			ToastFactory.toast(this, "请对专业水平打分", "failed", false);
		} else if (StringUtil.emptyAll(infoStr)) {
			ToastFactory.toast(this, "请说说你的消费体验", "failed", false);
		} else {

			post();

		}
	}

	public void post() {

		// The dialog is not cancelable by an outside touch, so it stays up until the response
		// listener dismisses it.
		postDataPgb.show();

		// random key sent alongside the encrypted stored password
		String codeNo = RandomUtils.getOutTradeNo(12);
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", new StringBuilder(String.valueOf(mobileUser.id)).toString());
		params.put("content", infoStr);
		params.put("service_score", new StringBuilder(String.valueOf(serverNum)).toString());
		params.put("professional_score", new StringBuilder(String.valueOf(specialtyNum)).toString());
		params.put("id", new StringBuilder(String.valueOf(orderAppraisal.commentId)).toString());
		params.put("key", new StringBuilder(String.valueOf(codeNo)).toString());

		try {
			// If encryption throws, the "code" parameter is left out, but the request is still
			// sent.
			params.put("code", AESHelper.getEncryptStr(BaseApp.mApp.kv.getString("password", ""), codeNo));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Logs only the parameter names, not their values.
		Log.d(TAG, "请求参数:" + params.keySet().toString());
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
				"http://api.merchant-service.example:81/v32/BusinessOrder/AlterComment", new TypeToken<JsonHolder<String>>() {
				}, responseListenerOrder(), errorListener, params);

		getDataResponse.setShouldCache(false);

		AHttp.getRequestQueue().add(getDataResponse);
	}

	private Response.Listener<JsonHolder<String>> responseListenerOrder() {
		return new Response.Listener<JsonHolder<String>>() {
			@Override
			public void onResponse(JsonHolder<String> response) {
				// The dialog is dismissed before the state check, so it closes on both success and
				// failure replies.
				postDataPgb.dismiss();
				if (response.state == 200) {

					String msg;
					if (StringUtil.emptyAll(response.msg)) {
						msg = getString(R.string.qdh_pub_success);
					} else {
						msg = response.msg;
					}
					ToastFactory.toast(MerchantAppraisalRepair.this, msg, "success", false);
					// Closes both order screens, and any exception there is printed and ignored,
					// so navigation still goes ahead.
					try {
						BaseApp.exitActivity(MerchantOrderActivity.TAG);
						BaseApp.exitActivity(MerchantOrderCompleteActivity.TAG);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A fresh order list is opened before this screen closes, so the user lands on
					// an up-to-date list.
					Intent intent = new Intent();
					intent.setClass(MerchantAppraisalRepair.this, MerchantOrderActivity.class);
					startActivity(intent);
					BaseApp.exitActivity(MerchantAppraisalRepair.TAG);
				} else {
					String msg;
					if (StringUtil.emptyAll(response.msg)) {
						msg = getString(R.string.qdh_pub_failed);
					} else {
						msg = response.msg;
					}
					ToastFactory.toast(MerchantAppraisalRepair.this, msg, "failed", false);
				}
			}
		};
	}

}

/*
 * Collects a merchant review (two star ratings plus written text) for one order and posts it to
 * the server. doGetBundleData reads the merchant and order details from the launching intent,
 * initUi shows them, and initData builds the progress dialog that post and the response listener
 * share. Pressing the submit button runs getDate, which validates the input and only then calls
 * post. On success the order screens are closed and reopened, and this screen finishes.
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

public class MerchantAppraisalActivity extends MyActivity implements View.OnClickListener {
	public static final String TAG = MerchantAppraisalActivity.class.getSimpleName();
	private Button postinfoBt;
	private RatingBar serverDrillRb, specialtyDrillRb;
	private TextView merchantNameTv, merchantAddressTv;
	private EditText infoEt;
	/**
	 * dringStr holds the merchant's rating as raw intent text; initUi parses it into the read-only
	 * drillRb.
	 */
	private String businessId, merchantIvStr, merchantNameStr, merchantAddressStr, dringStr;
	private String orderno;
	private ImageView merchantIv;
	/**
	 * Filled by getDate just before post runs; post sends serverNum and specialtyNum rather than
	 * reading the rating bars again.
	 */
	private String infoStr, serverNum, specialtyNum;
	private RatingBar drillRb;
	private ProgressBar loadingPb;
	
	private RelativeLayout  appraisalAbout;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	MobileUser mobileUser = MobileUser.getInstance();

	/**
	 * Created in initData, shown in post and dismissed in the response listener, so initData has
	 * to run before any submission.
	 */
	LoadingDialog postDataPgb;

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
		merchantIvStr = intent.getStringExtra("head");
		dringStr = intent.getStringExtra("drill");
		merchantNameStr = intent.getStringExtra("businessName");
		merchantAddressStr = intent.getStringExtra("businessAddress");
		orderno = intent.getStringExtra("orderno");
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
		loadingPb = (ProgressBar) findViewById(R.id.pa_loading_pb);
		loadingPb.setVisibility(View.GONE);
		infoEt = (EditText) findViewById(R.id.info_et);
		appraisalAbout = (RelativeLayout) findViewById(R.id.appraisal_about);
		appraisalAbout.setVisibility(View.VISIBLE);
		merchantNameTv.setText(merchantNameStr);
		merchantAddressTv.setText(merchantAddressStr);
		try {
			// A null extra or non-numeric text throws here; the catch below then leaves drillRb
			// unconfigured.
			float drillInt = Float.valueOf(dringStr);

			if (drillInt == 0) {
				drillRb.setNumStars(5);
				drillRb.setRating(0.0f);
			} else {
				drillRb.setStepSize(0.5f);
				drillRb.setNumStars(5);
				// The parsed value is halved onto five half-star steps, e.g. "7" gives 3.5 stars
				// and "10" gives 5.
				drillRb.setRating((float) Float.valueOf(drillInt) / 2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The merchant image is fetched only when a head value was supplied; otherwise the view
		// keeps its layout default.
		if (!StringUtil.empty(merchantIvStr)) {
			imageLoader.displayImage(ImageHelper.getCompereHeadThumb(merchantIvStr), merchantIv);
		}
		
		
	}

	@Override
	public void initData() {
		super.initData();
		postDataPgb = new LoadingDialog(MerchantAppraisalActivity.this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb
				.setLoadText(R.string.aheady_pbg_post_save);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.postinfo_bt:
			getDate();
			break;
		}
	}

	private void getDate() {
		infoStr = infoEt.getText().toString().trim();
		// A float joined to "" yields text such as "4.0"; an untouched bar yields "0.0", which the
		// checks below reject.
		serverNum = serverDrillRb.getRating() + "";
		specialtyNum = specialtyDrillRb.getRating() + "";
		// The checks run in order (service score, then professional score, then text), and only
		// the first failure is toasted, so no request is made until all three pass.
		if (StringUtil.emptyAll(serverNum) || serverNum.equals("0.0")) {
			ToastFactory.toast(MerchantAppraisalActivity.this, "请对服务态度打分", "failed", false);
		} else if (StringUtil.emptyAll(specialtyNum) || specialtyNum.equals("0.0")) {
			ToastFactory.toast(MerchantAppraisalActivity.this, "请对专业水平打分", "failed", false);
		} else {
			if (StringUtil.emptyAll(infoStr)) {
				ToastFactory.toast(MerchantAppraisalActivity.this, "请说说你的消费体验", "failed", false);
			} else {
				post();
			}
		}
	}

	/**
	 * 提交评价
	 */
	public void post() {
		postDataPgb.show();

		// The random 12-character value is sent as key and is also the input that is encrypted
		// with the saved password to form code.
		String codeNo = RandomUtils.getOutTradeNo(12);
		HashMap<String, String> myParams = AHttpParams.getInstance();
		myParams.put("userId", mobileUser.id + "");
		myParams.put("businessId", businessId + "");
		myParams.put("orderId", orderno + "");
		myParams.put("content", infoEt.getText().toString().trim());
		myParams.put("service_score", serverNum + "");
		myParams.put("professional_score", specialtyNum + "");

		myParams.put("key", codeNo + "");
		// If encryption throws, the request still goes out, just without a code parameter.
		try {
			String pwd = BaseApp.mApp.kv.getString("password", "");
			String code = AESHelper.getEncryptStr(pwd, codeNo);
			myParams.put("code", code);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// key and code together reveal the password, so only the parameter names are logged
		Log.d(TAG, "请求参数:" + myParams.keySet().toString());

		// The first argument 1 selects the request method; the reply is parsed as a JsonHolder
		// whose payload is a String.
		getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.carservice.example:81/v32/BusinessOrder/Comment", new TypeToken<JsonHolder<String>>() {
		}, responseListenerOrder(), errorListener, myParams);

		// Caching is turned off so each submission reaches the server instead of being answered
		// from a stored response.
		getDataResponse.setShouldCache(false);
		AHttp.getRequestQueue().add(getDataResponse);

	}

	private Response.Listener<JsonHolder<String>> responseListenerOrder() {
		return new Response.Listener<JsonHolder<String>>() {
			public void onResponse(JsonHolder<String> response) {
				// The dialog is dismissed before branching so it closes on both success and
				// failure.
				postDataPgb.dismiss();

				if (response.state == 200) {

					String msg;
					// An empty server message falls back to the app's generic success text; the
					// failure branch does the same with its own string.
					if (StringUtil.emptyAll(response.msg)) {
						msg = getString(R.string.qdh_pub_success);
					} else {
						msg = response.msg;
					}
					ToastFactory.toast(MerchantAppraisalActivity.this, msg, "success", false);
					try {

						// Both order screens are closed in a try so one that is not open cannot
						// stop the flow, then a new MerchantOrderActivity is started in their
						// place.
						BaseApp.exitActivity(MerchantOrderActivity.TAG);
						BaseApp.exitActivity(MerchantOrderAppraisalActivity.TAG);

					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setClass(MerchantAppraisalActivity.this, MerchantOrderActivity.class);
					startActivity(intent);
					BaseApp.exitActivity(MerchantAppraisalActivity.TAG);
				} else {
					String msg;
					if (StringUtil.emptyAll(response.msg)) {
						msg = getString(R.string.qdh_pub_failed);
					} else {
						msg = response.msg;
					}
					ToastFactory.toast(MerchantAppraisalActivity.this, msg, "failed", false);
				}

			}
		};
	}
}

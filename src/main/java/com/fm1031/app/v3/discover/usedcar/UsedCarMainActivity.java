/*
 * Entry screen of the used-car section. Three text rows open the assessment, result and gallery
 * screens, and a fourth text view shows a string fetched from the server. initUi binds the views
 * and sends clicks through onClick, which compares views by identity. initData sends one request,
 * and its string data goes into tvOffer when the state is 200.
 */
package com.fm1031.app.v3.discover.usedcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ViewUtils;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.util.HashMap;

public class UsedCarMainActivity extends MyActivity implements View.OnClickListener {
	public static final String TAG = "UsedCarMainActivity";

	private MobileUser mobileUser = MobileUser.getInstance();

	private View bodyV;
	private View topV;

	private TextView tvAccess;
	private TextView tvResult;
	private TextView tvGallery;
	private TextView tvOffer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_usedcar_main_v);
	}

	@Override
	public void initUi() {
		super.initUi();

		this.bodyV = findViewById(R.id.body_v);
		this.topV = findViewById(R.id.top_v);

		tvAccess = (TextView) findViewById(R.id.dcv_usedcar_access_tv);
		tvResult = (TextView) findViewById(R.id.dcv_usedcar_result_tv);
		tvGallery = (TextView) findViewById(R.id.dcv_usedcar_ranking_tv);
		tvOffer = (TextView) findViewById(R.id.usedcar_offer_tv);

		navTitleTv.setText("\u4e8c\u624b\u8f66\u8bc4\u4f30");
		navRightBtn.setVisibility(View.GONE);

		// Under an alternate skin, the three clickable rows take the skin's row selector and
		// content text colour. tvOffer only receives a different text colour.
		if (BaseApp.mApp.isOtherTheme) {
			this.bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			this.topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
			
			ViewUtils.setDrawableWithSkin(getApplicationContext(), "row_item_one_selector", skinPkgName, tvAccess, tvResult,
					tvGallery);
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_w_content", skinPkgName, tvAccess, tvResult,
					tvGallery);
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_l_content", skinPkgName, tvOffer);
		}

		// tvOffer gets no listener, so onClick only ever receives one of these three rows.
		tvAccess.setOnClickListener(this);
		tvResult.setOnClickListener(this);
		tvGallery.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "-----onClick-----");
		// Views are compared by reference, and a view that matches none of the three does nothing.
		if (v == tvAccess) {
			toAccess();
		} else if (v == tvResult) {
			toResult();
		} else if (v == tvGallery) {
			toUsedcarGallery();
		}
	}

	@Override
	public void initData() {
		super.initData();

		getCurTypeData();
	}

	/**
	 * Sends only the default AHttpParams. When offline nothing is sent, and tvOffer keeps its
	 * layout text.
	 */
	private void getCurTypeData() {
		if (NetUtil.isConnected(this, null)) {

			HashMap<String, String> params = AHttpParams.getInstance();

			getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.usedcar.example:81/v32/SecondHandCar/Info",
					new TypeToken<JsonHolder<String>>() {
					}, responseListener, errorListener, params);
			getDataResponse.setTag(1001);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	/**
	 * The screen changes only for a non-null body with non-null data and state 200. Any other
	 * response is logged and ignored, and no progress bar is involved in this request.
	 */
	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			Log.i(TAG, "response:" + response);
			if (response == null || response.data == null || 200 != response.state) {
				return;
			}

			Log.e(TAG, "data:" + response.data);
			tvOffer.setText(response.data);

		}
	};

	/**
	 * 二手车排行
	 */
	private void toUsedcarGallery() {
		Intent hedgeRatioRankingIntent = new Intent(this, UsedCarGalleryActivity.class);
		startActivity(hedgeRatioRankingIntent);
	}

	/**
	 * 二手车评估结果
	 */
	private void toResult() {
		Intent it = null;
		it = new Intent(this, UsedCarResultActivity.class);
		startActivity(it);
	}

	/**
	 * 二手车评估入口
	 */
	private void toAccess() {
		Intent it = null;
		it = new Intent(this, UsedCarAccessActivity.class);
		startActivity(it);
	}

}

/*
 * Form for sending a used-car purchase request. The buyer's name and phone are pre-filled from the
 * current user, and a dialog picks the price range. Tapping the nav-bar button runs doPost. doPost
 * copies the fields, validates them in order, checks the network and then posts. On success, a
 * dialog that cannot be cancelled closes the screen through exitCurActivity. A failure reply
 * (state 300) shows the server's message as a toast.
 */
package com.fm1031.app.v3.discover.usedcar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

public class PurchaseIntentionActivity extends APubActivity {
	public static final String TAG = "PurchaseIntentionActivity";

	@ViewInject(id = R.id.usedcar_want_to_purchase_row, click = "btnClick")
	LinearLayout puchaseRow;
	@ViewInject(id = R.id.usedcar_edt__want_to_purchase)
	EditText purchase;
	@ViewInject(id = R.id.usedcar_expected_price_row, click = "btnClick")
	LinearLayout price_ll;
	@ViewInject(id = R.id.usedcar_expected_price)
	TextView price;
	@ViewInject(id = R.id.usedcar_other_requirements)
	EditText requirements;
	@ViewInject(id = R.id.usedcar_buyer_name)
	EditText name;
	@ViewInject(id = R.id.usedcar_buyer_name_row, click = "btnClick")
	LinearLayout nameRow;
	@ViewInject(id = R.id.usedcar_buyer_telephone_number_row, click = "btnClick")
	LinearLayout telephoneRow;
	@ViewInject(id = R.id.usedcar_buyer_telephone_number)
	EditText telephone_number;

	private String usedcarPurchase;
	private String expectedPrice;
	private String otherRequirements;
	private String buyerName;
	private String buyerTelephoneNumber;
	private String userId;

	/**
	 * Price-range labels from the expected_price_tag array; the dialog shows them and the chosen
	 * label is written to the price field.
	 */
	private String[] priceTags;
	private String text;

	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Chooses in exitCurActivity between closing this screen and going back to the main screen.
	 */
	private boolean isFromPush = false;
	private boolean isVisibile = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usedcar_buy_intention);
	}

	/*
	 * ------------------------------------------------------ ? 初始化数据 >
	 * ------------------------------------
	 */
	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("购车意向");
		navRightBtn.setText("提交");

		userId = mobileUser.id + "";
		// The user id is sent as text; it is built once here and reused for each post.
		priceTags = this.getResources().getStringArray(R.array.expected_price_tag);

		buyerName = mobileUser.userName;
		buyerTelephoneNumber = mobileUser.mobile;

		name.setText(buyerName);
		telephone_number.setText(buyerTelephoneNumber);
	}

	/**
	 * Must run before filter, which checks these copied strings rather than the views.
	 */
	private void initFormData() {
		usedcarPurchase = purchase.getText().toString();
		expectedPrice = price.getText().toString();
		otherRequirements = requirements.getText().toString();
		buyerName = name.getText().toString();
		buyerTelephoneNumber = telephone_number.getText().toString();
		Log.i(TAG, "" + usedcarPurchase + expectedPrice + otherRequirements + buyerName + buyerTelephoneNumber
				+ userId);
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		doPost();
	}

	@Override
	public void btnClick(View v) {
		if (v == price_ll) {
			showDialog();
		} else if (v == puchaseRow) {
			purchase.requestFocus();
			ViewUtils.setKeyboardVisible(purchase, true);
		} else if (v == nameRow) {
			name.requestFocus();
			ViewUtils.setKeyboardVisible(name, true);
		} else if (v == telephoneRow) {
			telephone_number.requestFocus();
			ViewUtils.setKeyboardVisible(telephone_number, true);
		}
	}

	private void showDialog() {

		// The first price label is pre-selected; tapping any label copies it to the price field
		// and closes the dialog.
		new AlertDialog.Builder(this).setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(priceTags, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						text = priceTags[which];
						dialog.dismiss();
						price.setText(text);
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK carries a "text" extra, which replaces the price label; any other result
		// leaves the field as it was.
		switch (resultCode) {
		case RESULT_OK: // 已经选择了
			String text = data.getStringExtra("text"); // 实施选择效果
			price.setText(text);
			break;
		default: // 未选择
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * ------------------------------------------------ ? 响应监听区域 >
	 * -------------------- --------------------
	 */
	@Override
	public boolean filter() {
		// Checks run in form order, and the first empty field shows its toast and stops the post.
		if (StringUtil.empty(usedcarPurchase)) {
			ToastFactory.toast(this, "预期车型不能为空", "error");
			return false;
		}
		if (StringUtil.empty(expectedPrice)) {
			ToastFactory.toast(this, "请选择预期价位", "error");
			return false;
		}
		if (TextUtils.isEmpty(buyerName)) {
			ToastFactory.toast(this, "用户名不能为空", "error");
			return false;
		}
		if (StringUtil.empty(buyerTelephoneNumber)) {
			ToastFactory.toast(this, "联系方式不能为空", "error");
			return false;
		}
		return true;
	}

	@Override
	public void doPost() {
		initFormData();
		// Posting needs both a passing filter and a live connection; if either fails, nothing is
		// sent.
		if (filter() && NetUtil.isConnected(this, null)) {
			HashMap<String, String> params = AHttpParams.getInstance();
			params.put("userId", userId);
			params.put("userName", buyerName);
			params.put("mobile", buyerTelephoneNumber);
			params.put("type", usedcarPurchase);
			params.put("money", expectedPrice);
			params.put("note", otherRequirements);

			Log.i(TAG, "提交买车意向--参数:" + params);
			// The progress dialog's text is set here, and both listeners dismiss the dialog when a
			// reply or error comes back.
			postDataPgb.setLoadText("正在提交");
			// 1: POST
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
					"http://api.appserver.example:81/v32/SecondHandCar/BuyCar",
					new TypeToken<JsonHolder<String>>() {
					}, responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}

	public Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			postDataPgb.dismiss();
			ToastFactory.toast(PurchaseIntentionActivity.this, R.string.net_data_error, "error");
		}
	};
	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {

		@Override
		public void onResponse(JsonHolder<String> response) {
			postDataPgb.dismiss();
			Log.i(TAG, "response:" + response);
			// Success needs state 200 and non-blank data; a 200 with blank data closes the
			// progress dialog but shows nothing else.
			if (response != null && (response.state == 200)) {
				if (response.data != null && response.data.trim().length() > 0) {
					new AlertDialog.Builder(PurchaseIntentionActivity.this).setCancelable(false).setTitle("提交成功")
							.setMessage("稍后会有汽车销售专家将与你联系。").setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 结束当前页面
									exitCurActivity();
								}
							}).show();
				}

			} else if (response != null && response.state == 300) {
				Log.e(TAG, "提交失败");
				// A failure reply is shown only when the server sent a non-blank message.
				if (response.data != null && response.data.trim().length() > 0) {
					ToastFactory.toast(PurchaseIntentionActivity.this, response.data, "error");
				}
			}
		}
	};

	public void exitCurActivity() {
		// Without a push origin the screen is closed by its tag; otherwise the user is taken back
		// to the main screen.
		if (!isFromPush) {
			Log.e(TAG, "-----非推送返回---");
			BaseApp.exitActivity(TAG);
		} else {
			Log.e(TAG, "-----推送返回---");
			BaseApp.back2Main(this);
		}
	}

	@Override
	protected void onPause() {
		isVisibile = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isVisibile = true;
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by closing through BaseApp by tag, and the key is still passed on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}

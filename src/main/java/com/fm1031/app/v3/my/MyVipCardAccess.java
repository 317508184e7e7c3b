/*
 * Collects a VIP card application in five fields, prefilling name, plate and mobile from the
 * refreshed MobileUser, and posts it when the title's right button is pressed. filter copies the
 * trimmed fields into vipInfo and checks them, and doPost sends vipInfo with the user id while
 * postDataPgb is shown. A reply with state 200 closes the screen; any other reply or a network
 * error keeps the form and shows a toast.
 */
package com.fm1031.app.v3.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.VipInfoModel;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 免费申请会员卡：the VIP card form (name, plate, mobile, annual inspection date, insurance expiry:
 * the fields of VipInfoModel), prefilled from the signed-in user and posted to VipCard/Add.
 * Closes on success.
 */
public class MyVipCardAccess extends APubActivity {
	public static final String TAG = "MyVipCardAccess";

	@ViewInject(id = R.id.mva_name_et)
	EditText nameEt;
	@ViewInject(id = R.id.mva_car_no_et)
	EditText carNoEt;
	@ViewInject(id = R.id.mva_mobile_et)
	EditText mobileEt;
	@ViewInject(id = R.id.mva_inspection_et)
	EditText inspectionEt;
	@ViewInject(id = R.id.mva_insurance_et)
	EditText insuranceEt;

	private MobileUser user = MobileUser.getInstance();
	/**
	 * Holds the trimmed form values between filter and doPost, so filter must run first.
	 */
	private VipInfoModel vipInfo = new VipInfoModel();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_vipcard_access_v);
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("申请会员卡");
		navRightBtn.setText("提交");
		// Refreshes MobileUser so the prefilled values are current; any missing value becomes
		// empty text.
		UserUtil.initUser();
		nameEt.setText(StringUtil.getRealStr(user.userName, ""));
		carNoEt.setText(StringUtil.getRealStr(user.carNo, ""));
		mobileEt.setText(StringUtil.getRealStr(user.mobile, ""));
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		if (filter()) {
			doPost();
		}
	}

	/**
	 * Checks, in order, that name, plate and mobile are present and then that the mobile format is
	 * valid, stopping at the first failure with a toast. The two date fields may stay empty.
	 */
	@Override
	public boolean filter() {
		vipInfo.name = nameEt.getText().toString().trim();
		vipInfo.carNo = carNoEt.getText().toString().trim();
		vipInfo.mobile = mobileEt.getText().toString().trim();
		vipInfo.carInspection = inspectionEt.getText().toString().trim();
		vipInfo.autoInsurance = insuranceEt.getText().toString().trim();
		if (StringUtil.empty(vipInfo.name)) {
			ToastFactory.toast(this, "姓名不能为空", "info");
			return false;
		}
		if (StringUtil.empty(vipInfo.carNo)) {
			ToastFactory.toast(this, "车牌号不能为空", "info");
			return false;
		}
		if (StringUtil.empty(vipInfo.mobile)) {
			ToastFactory.toast(this, "手机号码不能为空", "info");
			return false;
		}
		if (!StringUtil.isMobile(vipInfo.mobile)) {
			ToastFactory.toast(this, "手机号码有误", "error");
			return false;
		}
		return true;
	}

	@Override
	public void doPost() {
		if (!NetUtil.isConnected(this, null)) {
			ToastFactory.toast(this, R.string.net_busy, "error");
			return;
		}
		HashMap<String, String> params = AHttpParams.getInstance();
		params.put("userId", user.id + "");
		params.put("name", vipInfo.name);
		params.put("carNo", vipInfo.carNo);
		params.put("mobile", vipInfo.mobile);
		params.put("carInspection", vipInfo.carInspection);
		params.put("autoInsurance", vipInfo.autoInsurance);
		Log.d(TAG, " params is :" + params.toString());
		// The dialog is dismissed in both the success and the error callback, so every reply or
		// error ends it.
		postDataPgb.setLoadText("正在提交");
		postDataPgb.show();
		// 1 = POST
		getDataResponse = new NewGsonRequest<JsonHolder<VipInfoModel>>(1,
				"http://api.carservice.example:81/v32/VipCard/Add",
				new TypeToken<JsonHolder<VipInfoModel>>() {
				}, new Response.Listener<JsonHolder<VipInfoModel>>() {
					@Override
					public void onResponse(JsonHolder<VipInfoModel> response) {
						postDataPgb.dismiss();
						// Only state 200 counts as success; otherwise the server message is shown,
						// or 申请失败 when it has none.
						if (response != null && response.state == 200) {
							ToastFactory.toast(MyVipCardAccess.this, "申请成功", "success");
							BaseApp.exitActivity(TAG);
						} else {
							String s = (response != null && !StringUtil.empty(response.msg)) ? response.msg : "申请失败";
							ToastFactory.toast(MyVipCardAccess.this, s, "error");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						postDataPgb.dismiss();
						ToastFactory.toast(MyVipCardAccess.this, R.string.net_data_error, "error");
					}
				}, params);
		// Not cached; tag 1001 marks the request in the queue.
		getDataResponse.setShouldCache(false);
		getDataResponse.setTag(1001);
		AHttp.getRequestQueue().add(getDataResponse);
	}
}

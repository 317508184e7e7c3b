/*
 * Shows the record of one reported accident, identified by the serial number passed in the "lsh"
 * extra. initData sends a HistoryInfo request for that number. The reply hides the loading bar,
 * reveals the scroll view and fills each text view through StringUtil.getRealStr, with 未知 as the
 * fallback text.
 */
package com.fm1031.app.v3.discover.accident;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.StringEntity;

import com.fm1031.app.MyActivity;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.annotations.Expose;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.annotation.view.ViewInject;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AccidentDetail extends MyActivity {
	
	public final static String TAG = "AccidentDetail";
	@ViewInject(id = R.id.ntv_loading_pb)
	ProgressBar proBar;
	@ViewInject(id = R.id.adi_container_sv)
	ScrollView contanierSv;
	// 事故详情
	// 受理号
	@ViewInject(id = R.id.adi_no_tv)
	TextView auditNoTv;

	// 上传时间
	@ViewInject(click="btnClick", id = R.id.adi_time_tv)
	TextView uploadeTimeTv;

	// 本人车牌号
	@ViewInject(id = R.id.adi_mcar_tv)
	TextView myCarNumEt;
	// 事故地
	@ViewInject(id = R.id.adi_place_tv)
	TextView placeTv;
	// 对方车牌号
	@ViewInject(id = R.id.adi_ocar_tv)
	TextView otherCarNumEt;
	// 本人手机号
	@ViewInject(id = R.id.adi_mphone_tv)
	TextView mPhoneNumTv;
	// 对方手机号
	@ViewInject(id = R.id.adi_ophone_tv)
	TextView oPhoneNumTv;
	// 审核
	@ViewInject(id = R.id.adi_stime_tv)
	TextView checkTimeTv;
	@ViewInject(id = R.id.adi_state_tv)
	TextView stateTv;

	@ViewInject(id = R.id.adi_result_tag_tv)
	TextView resultTagTv;
	@ViewInject(id = R.id.adi_result_tv)
	TextView resultTv;

	private String lsh;
	// 网络请求
	private FinalHttp fh;
	private boolean isVisibile = true;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_detail_v);
	}

	/**
	 * Reads the serial number that the launching screen put under "lsh"; it is the only key sent
	 * in the detail request.
	 */
	public void doGetBundleData() {
		super.doGetBundleData();
		lsh = getIntent().getStringExtra("lsh");
	}

	public void initData() {
		super.initData();
		navTitleTv.setText("快赔服务点");
		navRightBtn.setVisibility(View.GONE);
		getAllInfo();
	}

	/**
	 * Posts {"RequestType":"HistoryInfo","LSH":<lsh>} as UTF-8 JSON. The FinalHttp client is
	 * created on first use, and nothing is sent without a connection.
	 */
	public void getAllInfo() {
		if (NetUtil.isConnected(AccidentDetail.this, navRightBtn)) {
			if (fh == null) {
				fh = new FinalHttp();
			}
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("RequestType", "HistoryInfo");
				params.put("LSH", lsh);
				String paramsJson = GsonUtil.objectToJson(params);
				HttpEntity httpEntity;
				httpEntity = new StringEntity(paramsJson,
						"UTF-8");
				fh.post(AccidentServer.base() + "/Accident.ashx?Pn=Accident",
						httpEntity, "Content-Type: application/json;charset=utf-8",
						new AjaxCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								Log.e(TAG, "respone:"+ t);
								// When Content arrives as a quoted JSON string, Gson cannot map it
								// to AuditModel. Removing every backslash and the quotes around
								// the inner braces turns
								// {"Status":100,"Content":"{\"Title\":\"A\"}"} into
								// {"Status":100,"Content":{"Title":"A"}}. This also strips any
								// backslash inside field values.
								String cleand = t.replace("\\", "").replace("\"{", "{").replace("}\"", "}");
								Log.e(TAG, "respone:"+ cleand);
								// The bar is hidden and the content shown before parsing, so the
								// screen switches even when the reply proves invalid.
								proBar.setVisibility(View.GONE);
								contanierSv.setVisibility(View.VISIBLE);
								JsonHolder tmpHolder = (JsonHolder) GsonUtil.json2Object(
										cleand, JsonHolder.class);
								if (tmpHolder == null
										|| tmpHolder.Content == null) {
									ToastFactory
											.toast(AccidentDetail.this,
													"数据异常", "info", true);
								} else {
									AuditModel curAuditModel = tmpHolder.Content;
									auditNoTv
											.setText(StringUtil.getRealStr(
													curAuditModel.Title, "未知"));
									uploadeTimeTv.setText(StringUtil
											.getRealStr(curAuditModel.UpTime,
													"未知"));
									// The raw address goes through AddressHelper before the
									// fallback text is applied.
									placeTv.setText(StringUtil.getRealStr(
											AddressHelper.getRealAddress(AccidentDetail.this, curAuditModel.Address),
											"未知"));
									mPhoneNumTv.setText(StringUtil.getRealStr(
											curAuditModel.Phonea, "未知"));
									oPhoneNumTv.setText(StringUtil.getRealStr(
											curAuditModel.Phoneb, "未知"));
									myCarNumEt.setText(StringUtil.getRealStr(
											curAuditModel.LPNa, "未知"));
									otherCarNumEt.setText(StringUtil.getRealStr(
											curAuditModel.LPNb, "未知"));
									// 审核时间与审核状态
									checkTimeTv.setText(StringUtil.getRealStr(
											curAuditModel.Audittime, "未知"));
									stateTv.setText(StringUtil.getRealStr(
											curAuditModel.Auditstatus, "未知"));
									//在审核状态为未审核的时候resultTagTv不可见
									if("未审核".equals(curAuditModel.Auditstatus))
									{
										resultTagTv.setVisibility(View.GONE);
									}
									resultTv.setText(StringUtil.getRealStr(
											curAuditModel.Auditresult, "未知"));

								}

							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								// On failure the bar is hidden, but the scroll view is not made
								// visible.
								proBar.setVisibility(View.GONE);
								ToastFactory.toast(AccidentDetail.this,
										R.string.request_out_time, "info");
								super.onFailure(t, strMsg);
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/*
	 * 获取历史纪录返回的状态
	 */
	class JsonHolder {
		@Expose
		public int Status;
		@Expose
		public AuditModel Content;
	}
	
	protected void onResume() {
		MobclickAgent.onResume(this);
		isVisibile = true;
		super.onResume();
	}
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}
}

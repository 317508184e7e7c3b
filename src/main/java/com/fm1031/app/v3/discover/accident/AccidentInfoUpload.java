/*
 * Android screen for reporting a minor traffic accident: the user picks a place from a
 * single-choice dialog, fills in both parties' phone and plate numbers, and taps the right nav
 * button to submit. Submission is two chained JSON POSTs to the same endpoint. First, "UploadArea"
 * sends the serial number from the launching intent and the chosen place code; the reply's Content
 * is stored in the static id. Then "UploadInfo" sends that id, the four fields and GPS
 * coordinates, and on success the screen opens AccidentInfoSuccess, closes itself and saves the
 * user's phone number. The back key and the left button both ask for confirmation before closing.
 */
package com.fm1031.app.v3.discover.accident;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.entity.StringEntity;

import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class AccidentInfoUpload extends APubActivity implements View.OnClickListener {
	public static final String TAG = "AccidentInfoUpload";
	LinearLayout bodyV;
	View headV;
	TextView camaraTv;
	TextView heightUnderLineTv;
	TextView completeTv;
	RelativeLayout placeSelectBtn;// 选择地点
	TextView placeSelectTab;

	RelativeLayout accidentInfoRl;// 事故信息
	TextView accidentInfoTv;
	EditText myPhoneNumEt;// 我的手机号码
	RelativeLayout accidentCarNoRl;// 事故车牌号码
	TextView accidentCarNoTv;
	EditText myCarNumEt;// 我的车牌号码
	RelativeLayout otherTelNoRl;// 对方手机号码
	TextView otherTelNoTv;
	EditText otherPhoneNumEt;// 对方手机号码
	RelativeLayout otherCarNoRl;// 对方车牌号码
	TextView otherCarNoTv;
	EditText otherCarNumEt;// 对方车牌号码

	private FinalHttp fh;
	private LoadingDialog mProgressDialog;
	/**
	 * Parallel arrays indexed by curIndex: places holds the text shown in the dialog and
	 * placeIndexs the value sent as Address.
	 */
	private String[] placeIndexs;
	private String[] places;
	/**
	 * Stays 0 until the user picks a place, so uploadPlaceInfo sends placeIndexs[0] if no place
	 * was chosen; validate does not check the place.
	 */
	private int curIndex;
	/**
	 * Dialog positions whose choice shows an extra hint in placeTagShowTv.
	 */
	private static final int GJQ_INDEX = 6;
	private static final int CQQ_INDEX = 7;

	TextView placeTagShowTv;// 标签提示
	TextView placeShowTv;// 显示所选地名

	TextView noticeTitle;
	TextView noticeContent;

	/**
	 * True between onResume and onPause.
	 */
	private boolean isVisibile = true;

	public String lsh;// 流水号
	/**
	 * Static, so the value is shared by all instances and outlives this screen; it is written by
	 * the first request's success reply and read by uploadBaseInfo.
	 */
	public static String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accident_info_v);
	}

	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		fh = new FinalHttp();
		// Both arrays must have the same length and order, because the dialog's position, taken
		// from R.array.actiud_place, is also used to index placeIndexs.
		placeIndexs = getResources().getStringArray(R.array.actiud_place_index);
		places = getResources().getStringArray(R.array.actiud_place);
		// Null if the intent has no "lsh" extra; it is put into the request unchanged.
		lsh = this.getIntent().getStringExtra("lsh");
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = (LinearLayout) findViewById(R.id.body_v);
		headV = findViewById(R.id.head_v);
		camaraTv = (TextView) findViewById(R.id.assv_camera_tv);
		heightUnderLineTv = (TextView) findViewById(R.id.assv_info_tv);
		completeTv = (TextView) findViewById(R.id.assv_compelte_tv);
		placeSelectBtn = (RelativeLayout) findViewById(R.id.aiv_place_rl);
		placeSelectBtn.setOnClickListener(this);
		placeSelectTab = (TextView) findViewById(R.id.aiv_place_tv_tab);
		accidentInfoRl = (RelativeLayout) findViewById(R.id.accident_info_rl);
		accidentInfoTv = (TextView) findViewById(R.id.accident_info_tv);
		myPhoneNumEt = (EditText) findViewById(R.id.aiv_my_phone_et);
		accidentCarNoRl = (RelativeLayout) findViewById(R.id.accident_carNo_rl);
		accidentCarNoTv = (TextView) findViewById(R.id.accident_carNo_tv);
		myCarNumEt = (EditText) findViewById(R.id.aiv_my_car_et);
		otherTelNoRl = (RelativeLayout) findViewById(R.id.accident_other_telNo_rl);
		otherTelNoTv = (TextView) findViewById(R.id.other_telNo_tv);
		otherPhoneNumEt = (EditText) findViewById(R.id.aiv_other_phone_et);
		otherCarNoRl = (RelativeLayout) findViewById(R.id.other_carNo_rl);
		otherCarNoTv = (TextView) findViewById(R.id.other_carNo_tv);
		otherCarNumEt = (EditText) findViewById(R.id.aiv_other_car_et);

		noticeTitle = (TextView) findViewById(R.id.notice_title);
		noticeContent = (TextView) findViewById(R.id.notice_cotent);

		placeShowTv = (TextView) findViewById(R.id.aiv_place_tv);
		placeTagShowTv = (TextView) findViewById(R.id.aiv_place_tag_tv);
		// Only with the alternate theme are backgrounds, row selectors, text colors and hint
		// colors loaded by name from the skin package; otherwise the layout's own colors stay.
		if (BaseApp.mApp.isOtherTheme) {
			bodyV.setBackgroundColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_main_bg"));
			headV.setBackgroundColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_nav_bg"));
			ViewUtils.setDrawableWithSkin(getApplicationContext(),
					"row_item_one_selector", skinPkgName, placeSelectBtn,
					placeSelectTab, accidentInfoRl, accidentInfoTv,
					accidentCarNoRl, accidentCarNoTv, otherTelNoRl,
					otherTelNoTv, placeTagShowTv, otherCarNoRl, otherCarNoTv);
			ViewUtils.setTextColorWithSkin(getApplicationContext(),
					"v3_font_w_content", skinPkgName, camaraTv,
					heightUnderLineTv, completeTv, myPhoneNumEt, myCarNumEt,
					otherPhoneNumEt, otherCarNumEt, placeShowTv);
			ViewUtils.setTextColorWithSkin(getApplicationContext(),
					"v3_font_l_content", skinPkgName, placeSelectTab,
					accidentInfoTv, accidentCarNoTv, otherTelNoTv, otherCarNoTv);
			noticeTitle.setTextColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_font_l_content"));
			noticeContent.setTextColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_font_l_content"));
			myPhoneNumEt.setHintTextColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_font_l_content"));
			myCarNumEt.setHintTextColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_font_l_content"));
			otherPhoneNumEt.setHintTextColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_font_l_content"));
			otherCarNumEt.setHintTextColor(ReflectionUtil.color(
					getApplicationContext(), skinPkgName, "v3_font_l_content"));
		}
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("轻微事故上报");
		// Clears the button's background image so it shows only the text; tapping it reaches
		// rightBtnClick.
		navRightBtn.setBackgroundResource(0);
		navRightBtn.setText("完成");
		heightUnderLineTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
				R.drawable.telbefen_blue_line);
		// One dialog serves both requests: the first request shows it, and it is dismissed by a
		// failure, a bad first reply, or the second request's success.
		mProgressDialog = new LoadingDialog(this);
	}

	@Override
	protected void leftBtnClick(View v) {
		super.leftBtnClick(v);
		exit();
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// Nothing is sent unless all four text fields are non-empty.
		if (validate()) {
			uploadPlaceInfo();
		}
	}

	/**
	 * 校验输入框
	 */
	private boolean validate() {

		// Checks run in order and stop at the first empty field, so only one toast appears; for
		// example, with both my phone and the other car plate empty, only the my-phone message
		// shows. Only emptiness is checked, not format.
		boolean tmpValidate = true;
		if (TextUtils.isEmpty(myPhoneNumEt.getText())) {
			ToastFactory.toast(this, "我的手机号不能为空", "error");
			tmpValidate = false;
		} else if (TextUtils.isEmpty(myCarNumEt.getText())) {
			ToastFactory.toast(this, "我的车牌号不能为空", "error");
			tmpValidate = false;
		} else if (TextUtils.isEmpty(otherPhoneNumEt.getText())) {
			ToastFactory.toast(this, "对方手机号不能为空", "error");
			tmpValidate = false;
		} else if (TextUtils.isEmpty(otherCarNumEt.getText())) {
			ToastFactory.toast(this, "对方车牌号不能为空", "error");
			tmpValidate = false;
		}

		return tmpValidate;

	}

	public void uploadPlaceInfo() {
		// With no connection nothing is sent; navRightBtn is passed to NetUtil.isConnected along
		// with the context.
		if (NetUtil.isConnected(this, navRightBtn)) {
			try {
				Log.e(TAG, "---------aa-----------");
				Map<String, String> params = new HashMap<String, String>();// string参数集合
				params.put("RequestType", "UploadArea");

				params.put("Lsh", lsh);

				// Concatenating with "" yields a String, so a null array entry would be sent as
				// "null".
				params.put("Address", "" + placeIndexs[curIndex]);

				params.put("Mark", "1"); // 地址标识

				params.put("DeviceToken", BaseApp.mApp.udid);

				Log.e(TAG, "params is" + params.toString());
				// The map becomes a flat JSON object sent as a UTF-8 body; RequestType tells the
				// server which step this is.
				String paramsJson = GsonUtil.objectToJson(params);
				HttpEntity httpEntity = new StringEntity(paramsJson, "UTF-8");

				fh.post(AccidentServer.base() + "/Accident.ashx?Pn=Accident",
						httpEntity, "Content-Type: application/json;charset=utf-8",
						new AjaxCallBack<String>() {
							@Override
							public void onStart() {
								// The dialog stays up when this succeeds, because the second
								// request starts from onSuccess and only its callbacks dismiss it.
								mProgressDialog.setLoadText("正在保存");
								mProgressDialog.show();
								super.onStart();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								AccidentCamera.JsonHolder tmpHolder = (AccidentCamera.JsonHolder) GsonUtil
										.json2Object(t, AccidentCamera.JsonHolder.class);
								// Status 100 counts as success; a reply that cannot be parsed
								// gives null and takes the error branch.
								if (null != tmpHolder
										&& tmpHolder.Status == 100) {
									
									// Content becomes the record id that the second request sends
									// as ID.
									id = tmpHolder.Content;
									// The second step starts only after the first one succeeds, so
									// ID is never sent before the server has returned it.
									uploadBaseInfo();
								} else {
									mProgressDialog.dismiss();
									ToastFactory.toast(AccidentInfoUpload.this, "数据异常,稍后再试", "info");
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								mProgressDialog.dismiss();
								ToastFactory.toast(AccidentInfoUpload.this,
										R.string.request_out_time, "info");
								super.onFailure(t, strMsg);
							}
						});
			} catch (Exception e) {
				// An exception while building or posting the request is only printed; the user
				// sees no message.
				e.printStackTrace();
			}
		}
	}

	
	public void uploadBaseInfo() {
		if (NetUtil.isConnected(this, navRightBtn)) {
			try {
				
				Map<String, String> params = new HashMap<String, String>();// string参数集合
				params.put("RequestType", "UploadInfo");// 资料上传信息

				// Read from the static field written by the first request's reply.
				params.put("ID", id);

				// Appending "" turns the Editable text into a String.
				params.put("Phone_A", myPhoneNumEt.getText() + "");

				params.put("Phone_B", otherPhoneNumEt.getText() + ""); 

				params.put("CarMine",myCarNumEt.getText() + "");

				params.put("CarOther", otherCarNumEt.getText() + ""); 

				// Coordinates come from LocationUtil and are sent as strings through
				// concatenation.
				params.put("GPS_JD", LocationUtil.getLongitude(this) + "");// 经度

				params.put("GPS_WD", LocationUtil.getLatitude(this) + "");// 纬度

				
				Log.e(TAG, "params is" + params.toString());
				String paramsJson = GsonUtil.objectToJson(params);
				HttpEntity httpEntity = new StringEntity(paramsJson, "UTF-8");

				fh.post(AccidentServer.base() + "/Accident.ashx?Pn=Accident",
						httpEntity, "Content-Type: application/json;charset=utf-8",
						new AjaxCallBack<String>() {
							@Override
							public void onStart() {
								// Only updates the text when the dialog is already showing from
								// step one; if it is not showing, no dialog appears.
								if (mProgressDialog.isShowing()) {
									mProgressDialog.setLoadText("正在保存");
									mProgressDialog.show();
								}
								super.onStart();
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								// Dismissed before parsing, so it closes on both success and error
								// replies.
								mProgressDialog.dismiss();
								Log.d(TAG, "上传基本信息：" + t);
								AccidentCamera.JsonHolder tmpHolder = (AccidentCamera.JsonHolder) GsonUtil
										.json2Object(t, AccidentCamera.JsonHolder.class);
								if (null != tmpHolder
										&& tmpHolder.Status == 100) {
									// 上传成功
									Intent it = new Intent(
											AccidentInfoUpload.this,
											AccidentInfoSuccess.class);
									// Opens the success screen, closes this one through BaseApp by
									// its name, then stores the phone number.
									startActivity(it);
									BaseApp.exitActivity("AccidentInfoUpload");
									// 保存手机号
									KV kv = new KV(AccidentInfoUpload.this);
									// The user's phone number is kept under the key
									// "accident_phone" only after a successful upload.
									kv.put("accident_phone", myPhoneNumEt.getText());
									kv.commit();
									
								} else {
									ToastFactory.toast(AccidentInfoUpload.this, "数据异常,稍后再试", "info");
								}
							}

							@Override
							public void onFailure(Throwable t, String strMsg) {
								mProgressDialog.dismiss();
								ToastFactory.toast(AccidentInfoUpload.this,
										R.string.request_out_time, "info");
								super.onFailure(t, strMsg);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// curIndex preselects the current choice; the list comes from the same array as places.
		builder.setSingleChoiceItems(R.array.actiud_place, curIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						curIndex = position;
						placeShowTv.setText(places[position] + "");
						// Position 6 or 7 shows a hint listing the road sections it covers; any
						// other position hides the hint and frees its space.
						if (position == GJQ_INDEX) {
							placeTagShowTv.setVisibility(View.VISIBLE);
							placeTagShowTv
									.setText("济南绕城高速公路、青银高速公路济南段、济广高速公路济南段、京台高速公路济南段、济南市高架桥上事故向高速大队传送");
						} else if (position == CQQ_INDEX) {
							placeTagShowTv.setVisibility(View.VISIBLE);
							placeTagShowTv.setText("济广高速公路长清段、京台高速公路长清段");
						} else {
							placeTagShowTv.setVisibility(View.GONE);
						}
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	public void doPost() {

	}

	@Override
	public void onClick(View v) {
		// Only the place row is registered with this listener in initUi.
		if (v == placeSelectBtn) {
			showDialog();
		}
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		isVisibile = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		isVisibile = false;
		super.onPause();
	}

	/**
	 * 点击返回判断
	 */
	public void exit() {
		// Used as a button listener of the confirm dialog; it closes this screen through BaseApp
		// by its name.
		DialogInterface.OnClickListener btnEvent = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BaseApp.exitActivity("AccidentInfoUpload");
			}
		};

		DialogFactory
				.getConfirmDialog(AccidentInfoUpload.this, "提示",
						"确定放弃本次事故上报?", "确定", "取消", null, btnEvent, false)
				.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the confirm dialog instead of closing; super is not called, so the default
		// back handling does not start here.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			exit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

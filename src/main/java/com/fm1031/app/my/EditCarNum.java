/*
 * Lets the user change the plate number and engine number of one of their two stored cars. The
 * "car_index" extra picks car 2 when it is "2" and car 1 otherwise. initData fills both fields
 * from the shared MobileUser singleton, with the plate's leading prefix character removed. A text
 * watcher enables the nav right button only when both fields are long enough and differ from the
 * stored values. Pressing the button validates, hides the keyboard and POSTs the change; on code 0
 * the edited car is written into MobileUser and persisted, SwitchCarNum is reopened fresh, and
 * this screen exits.
 */
package com.fm1031.app.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.MyCarInfo;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.ReflectionUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.util.HashMap;

/**
 * 修改车牌号和发动机号
 *
 */
@SuppressLint("DefaultLocale")
public class EditCarNum extends MyActivity{


	/**
	 * Besides logging, this is the name passed to BaseApp.exitActivity to close this screen after
	 * a successful save.
	 */
	public static final String TAG = "EditCarNum";

	
	/** 车牌号文本框 */
	EditText curCarNumEt;
	/** 车发机号文本框 */
	EditText curCarEngineEt;
	/** 修改哪辆车牌 */
	private String editWhickCar;
	/** 本地静态用户对象*/
	private MobileUser user = MobileUser.getInstance();
	
	/** 对话框 */
	private LoadingDialog mProgressDialog;
	View topV;
	
	/**
	 * Plate as shown in the field, without its first character; the watcher compares against this
	 * and the engine number below to detect an unchanged form.
	 */
	private String orginalCarNo;
	private String orginalCarEngineNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_car_num_v);

	}

	@Override
	public void initUi() {
		super.initUi();
		topV = findViewById(R.id.top_v);
		curCarNumEt = (EditText) findViewById(R.id.cdn_car_num_tv);
		curCarEngineEt = (EditText) findViewById(R.id.cdn_car_engine_et);
		
		if (!StringUtil.empty(skinPkgName) && !getPackageName().equals(skinPkgName)) {
			topV.setBackgroundColor(ReflectionUtil.color(this,skinPkgName,"v3_nav_bg"));
		}
	}

	@Override
	public void doGetBundleData() {
		// Any value other than "2", including a missing extra (null), edits car 1; the same value
		// is sent to the server as "ssid".
		editWhickCar = getIntent().getStringExtra("car_index");
	}

	@Override
	public void initData() {
		super.initData();
		navTitleTv.setText("修改车牌");
		// The button starts disabled; the setText calls below run the watcher, which recomputes
		// its state.
		ViewUtils.setNavRightBtnUnable(navRightBtn);
		mProgressDialog = new LoadingDialog(this);
		
		// The listeners are attached before the fields are filled, so prefilling runs the watcher;
		// once both fields equal the originals, the button ends up disabled.
		curCarEngineEt.addTextChangedListener(infoCheckWatcher);
		curCarNumEt.addTextChangedListener(infoCheckWatcher);
		
		// 回填修改车辆的车牌号码
		if ("2".equals(editWhickCar)) {
			// substring(1) drops the one prefix character that doAuthenticate adds back, so a
			// stored prefix plus "A12345" shows as "A12345".
			orginalCarNo = user.carNo2.substring(1);
			orginalCarEngineNum = user.carEengine2;
		} else {
			orginalCarNo = user.carNo1.substring(1);
			orginalCarEngineNum = user.carEengine1;
		}
		
		curCarEngineEt.setText(orginalCarEngineNum);
		curCarNumEt.setText(orginalCarNo);
		// Places the engine cursor at the end of its text before focus moves to the plate field.
		curCarEngineEt.setSelection(orginalCarEngineNum.length());
		curCarEngineEt.clearFocus();
		ViewUtils.putCursorAfterLastSymbol(curCarNumEt);
		curCarNumEt.requestFocus();
	}

	
	
	

	/**
	 * 修改车辆号码合法性验证
	 * 
	 * @return
	 */
	private boolean addCarNumValidate() {

		// Checks run in order and only the first failure is toasted: empty plate, plate equal to
		// the stored one, empty engine number, engine number shorter than four characters.
		boolean result = false;
		
		String originCarNum ;
		if("2".equals(editWhickCar)){
			originCarNum = user.carNo2;
		}else{
			originCarNum = user.carNo1;
		}
		if (TextUtils.isEmpty(curCarNumEt.getText().toString())) {
			ToastFactory.toast(this, "车牌号不能为空", "info");
		} else if (originCarNum.equals("鲁"+curCarNumEt.getText().toString())) {
			ToastFactory.toast(this, "你设置的车牌号与当前车牌号相同，无需修改", "info");
		} else if (TextUtils.isEmpty(curCarEngineEt.getText())) {
			ToastFactory.toast(this, "发动机号不能为空", "error");
		} else if(curCarEngineEt.getText().toString().length()<4){
			ToastFactory.toast(this, "车主,为了核实你的车主身份保证隐私安全,请输入你爱车的发动机号后四位", "error");
		}else{
			result = true;
		}
		
		return result;
	}

	/** 绑定车辆验证失败行为 */
	private void authenticateFailAction(String state) {
		// state is the server's non-zero code as text: 1 shows the cannot-verify dialog, 2 shows
		// the mismatch dialog, 4 (verified but not saved) shows the timeout toast, and any other
		// code shows the generic data error.
		if ("1".equals(state)) {
			Log.d(TAG, "该车牌尚未入库，无法验证此车牌信息");
			showDialogCannotVerify();
		} else if ("2".equals(state)) {
			Log.d(TAG, "验证失败，车牌号与发动机号不匹配");
			showDialogVerifyFailed();
		} else if ("4".equals(state)) {
			Log.d(TAG, "验证成功，数据保存失败（当做错误处理）");
			ToastFactory.toast(this, R.string.request_out_time, "error",false);
		} else {
			ToastFactory.toast(this, R.string.net_data_error, "error",false);
		}
	}
	
	/* 显示对话框(无法验证添加的车辆) */
	private void showDialogCannotVerify(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("很抱歉，你提供的车牌号码与发动机号暂时未能验证成功！请在2个工作日后，再次验证。")
		       .setTitle(R.string.au_dialog_two_title_txt)
				.setPositiveButton(R.string.dialog_ok,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.om_bind_dialog,	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								Uri uri = Uri.parse("tel:400-000-0000");
								Intent it = new Intent(Intent.ACTION_DIAL, uri);
								startActivity(it);
							}
						});
		Dialog dialog = builder.create();
		// Not cancelable, so a button must be used; the negative button opens the dialer with the
		// number filled in rather than placing a call.
		dialog.setCancelable(false);
		dialog.show();
	}

	/* 显示对话框(验证失败) */
	private void showDialogVerifyFailed(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.au_dialog_content_txt)
		.setTitle(R.string.au_dialog_title_txt)
				.setPositiveButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	@Override
	protected void rightBtnClick(View v) {
		// The watcher only checks lengths and whether the input changed, so the full validation
		// with its messages runs again on click.
		if(addCarNumValidate()){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			doAuthenticate();
		}
	}
	
	private void doAuthenticate(){

		// When there is no connection, the click does nothing further here.
		if (NetUtil.isConnected(EditCarNum.this, null)) {
			mProgressDialog.setLoadText("正在保存");
			mProgressDialog.show();
			HashMap<String, String> params = AHttpParams.getInstance();
			// Upper-cased with the prefix added; on success this same string, not the server's, is
			// stored locally.
			final String carNoStr ="鲁"+curCarNumEt.getText().toString().toUpperCase();
			params.put("userId", user.id + "");
			params.put("carNo",carNoStr);
			params.put("carEengine", ""+ curCarEngineEt.getText());
			params.put("ssid", editWhickCar);
			
			Log.d(TAG, " 编辑车牌请求参数:" + params.toString());			
			// 1 = POST
			NewGsonRequest<JsonHolder<MyCarInfo>> getDataResponse = new NewGsonRequest<JsonHolder<MyCarInfo>>
			(1, "http://api.carapp.example:81/v32/Car/changeCarNo", new TypeToken<JsonHolder<MyCarInfo>>() {},
							new Response.Listener<JsonHolder<MyCarInfo>>() {
						@Override
						public void onResponse(JsonHolder<MyCarInfo> response) {
							mProgressDialog.dismiss();
							Log.d(TAG, " 编辑车牌:" + response.toString());
							// Success needs both transport state 200 with a body and business code
							// 0; a body with any other code goes to authenticateFailAction.
							if (response.state == 200 && response.data != null) {
								if (response.data.code == 0) {
									//添加到本地用户
									response.data.index = editWhickCar;
									response.data.carNo = carNoStr;
									response.data.carEengine=curCarEngineEt.getText().toString();
									MobileUser mobileUser = MobileUser.getInstance();
									mobileUser.updateEditCar(response.data);
									UserUtil.saveUserSerializableStr(mobileUser);
									
									ToastFactory.toast(EditCarNum.this, "车牌设置成功", "success");
									
									//从当前编辑页面跳转到切换车辆的界面，从新查询数
									if(BaseApp.mApp.getAppManager().containsName("SwitchCarNum")){
										BaseApp.mApp.getAppManager().removeActivity("SwitchCarNum");
									}
									
									if(BaseApp.mApp.getAppManager().containsName("MyIllegalInfo")){
										BaseApp.mApp.getAppManager().removeActivity("MyIllegalInfo");
									}
									
									Intent it = new Intent(EditCarNum.this,SwitchCarNum.class);
									startActivity(it);
									
									BaseApp.exitActivity(TAG);

								} else {
									authenticateFailAction(response.data.code+"");
								}
							} else {
								// Shows the server's message when it is not blank, otherwise the
								// generic data error string.
								String s = StringUtil.emptyAll(response.msg)?getString(R.string.net_data_error):response.msg;
								ToastFactory.toast(EditCarNum.this,s, "error",false);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mProgressDialog.dismiss();
							ToastFactory.toast(EditCarNum.this, R.string.net_data_error, "error",false);
						}
					}, params);

			getDataResponse.setShouldCache(false);
			// Tag 1001 marks the request in the queue, so it can be cancelled by tag.
			getDataResponse.setTag(1001);
			AHttp.getRequestQueue().add(getDataResponse);
		}
	}
	/**
	 * 输入监控
	 */
	private TextWatcher infoCheckWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Enabling needs a plate longer than five characters and an engine number longer than
			// three; "A1234" keeps the button disabled, while "A12345" with "1234" enables it.
			if (!TextUtils.isEmpty(curCarEngineEt.getText())&& 
					!TextUtils.isEmpty(curCarNumEt.getText()) && 
					curCarNumEt.getText().length() > 5 && 
					curCarEngineEt.getText().length() > 3){
				ViewUtils.setNavRightBtnAble(navRightBtn);
			}else{
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}
			
			
			
			// Applied after the length check, so an unchanged form stays disabled even when the
			// lengths qualify.
			if(orginalCarNo.equals(curCarNumEt.getText().toString())&&
					orginalCarEngineNum.equals(curCarEngineEt.getText().toString())){
				ViewUtils.setNavRightBtnUnable(navRightBtn);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
}

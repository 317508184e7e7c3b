/*
 * Collects a used car's details so they can be sent off for valuation, then posts them. The form
 * holds four kinds of input: a brand and series picked on another screen and read back from the
 * shared CarSelect singleton, single-choice dialogs for transmission, colours and maintenance
 * record, a year-month picker for the registration date, and typed numbers. initUi binds the rows
 * and routes their clicks to onClick, which opens the matching dialog, picker or keyboard. The
 * right nav button runs checkToSubmit, which validates required fields through checkedOK and then
 * queues a POST built from the field texts. A response with state 200 shows an alert whose button
 * calls exitCurActivity, which clears CarSelect before leaving.
 */
package com.fm1031.app.v3.discover.usedcar;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.DialogFactory;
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
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;
import com.zm.telbefen.util.ALog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/** 二手车我来评市场 */

public class UsedCarAccessActivity extends APubActivity implements View.OnClickListener {
	
	/**
	 * Besides logging, TAG is the key this screen passes to BaseApp.exitActivity when it closes.
	 */
	public static final String TAG = "UsedCarAccessActivity";
	/**
	 * Sent only as the "requestId" extra to the brand screen; the chosen car comes back through
	 * CarSelect in onResume, not as an activity result.
	 */
	public static final int REQUESTCODE = 1;
	private View bodyV, topV;
	private TextView nakedCostUnit, invoiceCostUnit;
	private LinearLayout carTypeBtn, transmissionBtn, mileageBtn, biginDateBtn, outerColorBtn, 
		innerColorBtn,invoiceCostBtn, nakedCostBtn, recordBtn, noteV;
	private TextView typeLab, transmissionLab, milegeLab, milegeUnit, dateLab, outColorLab,
		innerColorLab, invoiceCostLab, nakedCostLab, recordLab; 
	private TextView typeEdt, transmissionEdt, dateEdt, outColorEdt, innerColorEdt,
		recordEdt;
	private EditText milegeEdt, invoiceCostEdt, nakedCostEdt, noteEdt;
	private ScrollView scrollView;
	LoadingDialog dialog_ld;
	private MobileUser mobileUser = MobileUser.getInstance();
	/**
	 * Shared singleton: the brand screen writes the selection here, onResume shows its text,
	 * checkToSubmit sends its code, and exitCurActivity clears it.
	 */
	private CarSelect carSelect = CarSelect.getInstance();
	private boolean isVisibile = true;
	/**
	 * Left false here, so exitCurActivity takes the plain back path instead of returning to the
	 * main screen.
	 */
	private boolean isFromPush = false;

	@Override
	public void doPost() {
		
	}

	@Override
	public boolean filter() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discover_usedcar_access_v);
	}
	
	public void initUi(){
		super.initUi();
		bodyV			= findViewById(R.id.body_v);
		topV			= findViewById(R.id.top_v);
		carTypeBtn  	= (LinearLayout)findViewById(R.id.usedcar_cartype_row);
		typeLab  		= (TextView)findViewById(R.id.usedcar_lab_type);
		typeEdt 		= (TextView)findViewById(R.id.usedcar_edt_type);
		transmissionBtn = (LinearLayout)findViewById(R.id.usedcar_transmission_row);
		transmissionLab = (TextView)findViewById(R.id.usedcar_lab_transmission);
		transmissionEdt = (TextView)findViewById(R.id.usedcar_edt_transmission);
		mileageBtn  = (LinearLayout)findViewById(R.id.usedcar_mileage_row);
		milegeLab   = (TextView)findViewById(R.id.usedcar_lab_mileage);
		milegeEdt   = (EditText)findViewById(R.id.usedcar_edt_mileage);
		milegeUnit  = (TextView)findViewById(R.id.usedcar_unit_mileage);
		biginDateBtn  = (LinearLayout)findViewById(R.id.usedcar_bigindate_row);
		dateLab   = (TextView)findViewById(R.id.usedcar_lab_date);
		dateEdt = (TextView)findViewById(R.id.usedcar_edt_date);
		outerColorBtn  = (LinearLayout)findViewById(R.id.usedcar_outercolor_row);
		outColorLab  = (TextView)findViewById(R.id.usedcar_lab_outColor);
		outColorEdt = (TextView)findViewById(R.id.usedcar_edt_outColor);
		innerColorBtn  = (LinearLayout)findViewById(R.id.usedcar_innercolor_row);
		innerColorLab  = (TextView)findViewById(R.id.usedcar_lab_innerColor);
		innerColorEdt = (TextView)findViewById(R.id.usedcar_edt_innerColor);
		invoiceCostBtn  = (LinearLayout)findViewById(R.id.usedcar_invoicecost_row);
	  invoiceCostLab  = (TextView)findViewById(R.id.usedcar_lab_invoicecost);
		invoiceCostEdt = (EditText)findViewById(R.id.usedcar_edt_invoicecost);
		invoiceCostUnit = (TextView)findViewById(R.id.usedcar_unit_invoicecost);
		nakedCostBtn  = (LinearLayout)findViewById(R.id.usedcar_nakedcost_row);
	  nakedCostLab  = (TextView)findViewById(R.id.usedcar_lab_nakedcost);
		nakedCostEdt = (EditText)findViewById(R.id.usedcar_edt_nakedcost);
		nakedCostUnit = (TextView)findViewById(R.id.usedcar_unit_nakedcost);
		recordBtn  = (LinearLayout)findViewById(R.id.usedcar_record_row);
		recordLab  = (TextView)findViewById(R.id.usedcar_lab_record);
		recordEdt = (TextView)findViewById(R.id.usedcar_edt_record);
		noteV  = (LinearLayout)findViewById(R.id.usedcar_sketch_row);
		noteEdt = (EditText)findViewById(R.id.edtNote);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		navTitleTv.setText(R.string.usedcar_title_label);
		
		// The picker's listener pushes a year outside 1921..2000 back into range, re-initialising
		// the picker with itself as the listener so it stays attached.
		datePicker = new DatePicker(this);
		datePicker.init(2000, 1, 3, new DatePicker.OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				
				// Years above 2000 are reset from the fields of calendar c, which already holds
				// Calendar.getInstance() from its field initialiser, so it is never null here.
				if (isDateAfter(view)) {
					view.init(c.get(Calendar.YEAR), c.get(Calendar.WEEK_OF_YEAR), c.get(Calendar.DAY_OF_MONTH), this);
				}
				
				if (isDateBefore(view)) {
					view.init(1949, 11, 30, this);
				}
			}
			
			private boolean isDateAfter(DatePicker tempView) {
				return tempView.getYear() > 2000 ? true : false;
	        }
			
			private boolean isDateBefore(DatePicker tempView) {
				return tempView.getYear() < 1921 ? true : false;
	        }
			
		});
		
		// Under a non-default theme, colours and row backgrounds are looked up by resource name in
		// the skin package, overriding the layout's defaults.
		if(BaseApp.mApp.isOtherTheme){
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
			ViewUtils.setDrawableWithSkin(getApplicationContext(), "row_item_one_selector", skinPkgName, 
					carTypeBtn, transmissionBtn, mileageBtn, biginDateBtn, outerColorBtn, 
					innerColorBtn, invoiceCostBtn, nakedCostBtn, recordBtn, noteV);
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_l_content", skinPkgName, 
					typeLab, transmissionLab, milegeLab, dateLab, outColorLab, innerColorLab, invoiceCostLab, 
					nakedCostLab, recordLab);
			ViewUtils.setTextColorWithSkin(getApplicationContext(), "v3_font_w_content", skinPkgName, 
					typeEdt, transmissionEdt, milegeEdt, milegeUnit, dateEdt, outColorEdt, innerColorEdt, 
					invoiceCostEdt, invoiceCostUnit, nakedCostEdt, nakedCostUnit, recordEdt, noteEdt);
			noteEdt.setHintTextColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_font_l_content"));
		}
		// Only the rows get this listener; noteV has none, and the value views that onClick also
		// compares against are not registered here.
		carTypeBtn.setOnClickListener(this);
		transmissionBtn.setOnClickListener(this);
		outerColorBtn.setOnClickListener(this);
		innerColorBtn.setOnClickListener(this);
		recordBtn.setOnClickListener(this);
		mileageBtn.setOnClickListener(this);
		invoiceCostBtn.setOnClickListener(this);
		nakedCostBtn.setOnClickListener(this);
		biginDateBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by reference against the bound fields, so a view not listed falls
		// through and does nothing.
		if(v == carTypeBtn){  //车型
			Intent intent = new Intent(UsedCarAccessActivity.this,UsedCarBrandActivity.class);
			intent.putExtra("requestId", REQUESTCODE);
			// Started without a result callback; the pick is shown when onResume runs on return.
			startActivity(intent);
		} else if (v == transmissionBtn || v == transmissionEdt){  //变速器
			// The dialog data is created once and kept, so the selectIndex written by
			// selectTransmission is still there at the next createRadioDialog call.
			if(data_transmission == null){
				data_transmission = new RadioDialogData(R.array.usedcar_transmission,"变速器",0);
			} 
			// Keeping the interface returned by show() lets the shared listener tell which of the
			// four dialogs a click came from.
			dialog_transmission = DialogFactory.createRadioDialog(this, listener,data_transmission).show();
		} else if (v == outerColorBtn || v == outColorEdt){  //外饰颜色
			if(data_ocolor == null){
				data_ocolor = new RadioDialogData(R.array.usedcar_out_colors,"车身颜色",0);
			}
			dialog_ocolor = DialogFactory.createRadioDialog(this, listener,data_ocolor).show();
		} else if (v == innerColorBtn || v == innerColorEdt){  //内饰颜色
			if(data_icolor == null){
				data_icolor = new RadioDialogData(R.array.usedcar_inner_colors,"内饰颜色",0);
			}
			dialog_icolor = DialogFactory.createRadioDialog(this, listener,data_icolor).show();
		} else if (v == recordBtn || v == recordEdt){  //保养记录
			if(data_record == null){
				data_record = new RadioDialogData(R.array.usedcar_record_bool,"保养记录",0);
			}
			dialog_record = DialogFactory.createRadioDialog(this, listener,data_record).show();
		} else if (v == mileageBtn){   //行驶里程
			// Focus goes to the field first so the keyboard opened next types into that field.
			milegeEdt.requestFocus();
			showInputWin(milegeEdt);
		} else if (v == invoiceCostBtn){  //发票价
			invoiceCostEdt.requestFocus();
			showInputWin(invoiceCostEdt);
		} else if (v == nakedCostBtn){  //裸车价
			nakedCostEdt.requestFocus();
			showInputWin(nakedCostEdt);
		} else if (v == biginDateBtn || v == dateEdt){
			showDateDialog();
		}
	}
	
	@Override
	protected void onResume() {
		isVisibile = true;
		MobclickAgent.onResume(this);
		super.onResume();
		// Runs on each return to the screen, so a car picked on the brand screen replaces the
		// shown type text; a null selection leaves the field as it was.
		if(carSelect != null && carSelect.Brand_Series_type != null){
			Log.e(TAG,"------CarSelect.usedCar");
			typeEdt.setText(carSelect.Brand_Series_type);
		}
	}
	
	//输入框获取得焦点，弹出键盘
	public void showInputWin(EditText edt){
		ViewUtils.setKeyboardVisible(edt, true);
	}
	
	//Android对话框回传方法
	private RadioDialogData data_transmission, data_ocolor, data_icolor, data_record;
	private DialogInterface dialog_transmission, dialog_ocolor, dialog_icolor, dialog_record;
	/**
	 * All four radio dialogs share this listener and are told apart by reference; each select
	 * method nulls its field after dismissing, so a closed dialog can no longer match.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){

		public void onClick(DialogInterface dialog, int which) {
			if(dialog == dialog_transmission){ //变速器
				selectTransmission(which);
			} else if (dialog == dialog_ocolor){ //车身颜色
				selectOutColor(which);
			} else if (dialog == dialog_icolor){ //内饰颜色
				selectInnerColor(which);
			} else if (dialog == dialog_record){ //保养记录
				selectRecord(which);
			}
		}
	};
	
	//变速器选择
	private void selectTransmission (int which){
		// which indexes the same string array the dialog was built from, so choosing the second
		// option (which = 1) puts that array's second entry into the field.
		dialog_transmission.dismiss();
		dialog_transmission = null;
		data_transmission.selectIndex = which;
		transmissionEdt.setText(getResources().getStringArray(R.array.usedcar_transmission)[which]);
	}
	
	//车身颜色选择
	private void selectOutColor(int which){
		dialog_ocolor.dismiss();
		dialog_ocolor = null;
		data_ocolor.selectIndex = which;
		outColorEdt.setText(getResources().getStringArray(R.array.usedcar_out_colors)[which]);
	}
	
	//内饰颜色选择
	private void selectInnerColor(int which){
		dialog_icolor.dismiss();
		dialog_icolor = null;
		data_icolor.selectIndex = which;
		innerColorEdt.setText(getResources().getStringArray(R.array.usedcar_inner_colors)[which]);
	}
	
	//保养记录选择
	private void selectRecord(int which){
		dialog_record.dismiss();
		dialog_record = null;
		data_record.selectIndex = which;
		recordEdt.setText(getResources().getStringArray(R.array.usedcar_record_bool)[which]);
	}
	
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// Submission runs after the base class has handled the button.
		checkToSubmit();
	}
	
	// 日历对象
	private Calendar c = Calendar.getInstance();
	private Dialog dialog_date;
	private DatePicker datePicker;
	
	public void showDateDialog() {
		// A fresh calendar makes the dialog open on the current year, month and day.
		c = Calendar.getInstance();
		dialog_date = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Only year and month change; day and time keep the values taken when the
						// dialog opened. Picking the current month therefore gives a time just
						// behind the present and is accepted, while any later month is in the
						// future and clears the field. monthOfYear is zero-based, so index 4
						// formats as "-05".
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						String dateStr = new SimpleDateFormat("yyyy-MM").format(c.getTime());
						if(c.getTimeInMillis() < System.currentTimeMillis()){
							dateEdt.setText(dateStr);
						}else{
							dateEdt.setText("");
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),	c.get(Calendar.DAY_OF_MONTH)
				);
		dialog_date.show();
	}

	/**提交前检查数据*/
	private int scrollY = 0;
	String msg;
	public void checkToSubmit(){
		// A failed check sends nothing: it shows the first message and scrolls back.
		if (!checkedOK()) {
			ToastFactory.toast(UsedCarAccessActivity.this, msg, "error");
			// checkedOK only writes msg while it is null, so it must be reset or the same message
			// would stick on every later check.
			msg = null;
			scrollView.smoothScrollTo(0, scrollY);
		} else {
			// With no connection the method returns without sending and without a message.
			if (NetUtil.isConnected(this, null)) {
				// The user is reloaded just before use so the submitted id reflects the current
				// login.
				UserUtil.initUser();
				mobileUser = MobileUser.getInstance();
				HashMap<String, String> params = AHttpParams.getInstance();
				params.put("userId", String.valueOf(mobileUser.id));
				// type sends the code from CarSelect while typeName sends the displayed text; both
				// come from the same selection.
				params.put("type", carSelect.Brand_Series_type_code);
				params.put("typeName", typeEdt.getText().toString());
				params.put("variator", transmissionEdt.getText().toString());
				// Values go as raw field text, so unchecked fields (inner colour, naked price,
				// record, note) can be sent as empty strings.
				params.put("mileage", milegeEdt.getText().toString());
				params.put("register", dateEdt.getText().toString());
				params.put("carColor", outColorEdt.getText().toString());
				params.put("trimColor", innerColorEdt.getText().toString());
				params.put("receiptMoney", invoiceCostEdt.getText().toString());
				params.put("nakeMoney", nakedCostEdt.getText().toString());
				params.put("maintenance", recordEdt.getText().toString());
				params.put("note", noteEdt.getText().toString());
				Log.d(TAG,"--二手车提交评估参数--params:"+params.toString());
				postDataPgb.setLoadText("正在提交");
				// 1 = POST
				getDataResponse = new NewGsonRequest<JsonHolder<String>>(1, "http://api.usedcar-service.example:81/v32/SecondHandCar/AddEvaluate", new TypeToken<JsonHolder<String>>() {}, responseListener,errorListener, params);
				// Caching is off, so every submission reaches the server instead of reusing an
				// earlier reply.
				getDataResponse.setShouldCache(false);
				AHttp.getRequestQueue().add(getDataResponse);
			}
		}
	}
	
	/**
	 * Checks six required fields in form order: type, transmission, mileage, date, outer colour
	 * and invoice price. Any empty one makes the result false, but only the first sets msg and
	 * scrollY. With mileage and invoice price both blank, the mileage message is the one shown.
	 */
	private boolean checkedOK(){
		boolean isOk = true;
		if (typeEdt.getText().toString().trim().length() == 0) {
			// Text made only of whitespace counts as empty and is cleared, so the field shows its
			// hint again.
			typeEdt.setText("");
			if (msg == null) {
				msg = "请选择车型";
				scrollY = transmissionEdt.getScrollY();
			}
			isOk = false;
		}
		if (transmissionEdt.getText().toString().trim().length() == 0) {
			transmissionEdt.setText("");
			if (msg == null) {
				msg = "请选择变速器";
				scrollY = transmissionEdt.getScrollY();
			}
			isOk = false;
		}
		if (milegeEdt.getText().toString().trim().length() == 0) {
			milegeEdt.setText("");
			if (msg == null) {
				msg = "请输入行驶里程";
				scrollY = milegeEdt.getScrollY();
			}
			isOk = false;
		}
		if (dateEdt.getText().toString().trim().length() == 0) {
			dateEdt.setText("");
			if (msg == null) {
				msg = "请选择上牌时间";
				scrollY = dateEdt.getScrollY();
			}
			isOk = false;
		}
		if (outColorEdt.getText().toString().trim().length() == 0) {
			outColorEdt.setText("");
			if (msg == null) {
				msg = "请选择车身颜色";
				scrollY = outColorEdt.getScrollY();
			}
			isOk = false;
		}
		if (invoiceCostEdt.getText().toString().trim().length() == 0) {
			invoiceCostEdt.setText("");
			if (msg == null) {
				msg = "请输入发票价";
				scrollY = invoiceCostEdt.getScrollY();
			}
			isOk = false;
		}
		return isOk;
	}
	
	/**
	 * Any network or parse failure only shows a generic error toast; the form stays as it is for
	 * another try.
	 */
	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG,"---------------error--------------");
			ToastFactory.toast(UsedCarAccessActivity.this, R.string.net_data_error,"error");
		}
	};

	// 数据解析成功时
	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			Log.i(TAG, "response:"+response);
			postDataPgb.dismiss();
			// A null reply or any state other than 200 just closes the progress dialog, with no
			// message.
			if (response != null && response.state == 200) {
				Log.i(TAG, "提交成功");
				String str = response.msg;
				// A blank server message is replaced by a fixed text telling the user the car is
				// queued for valuation.
				if(str==null || StringUtil.empty(str)){
					str = "你的爱车正在排队等候评估，一有结果系统会立即通知你。";
				}
				// The alert cannot be cancelled, so its button is the only way on, and it leaves
				// through exitCurActivity.
				new AlertDialog.Builder(UsedCarAccessActivity.this).setCancelable(false)
						.setTitle("提交成功").setMessage(str)
						.setIcon(android.R.drawable.ic_dialog_info)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								exitCurActivity();
							}
						}).show();
			}
		}
	};
	
	@Override
	protected void leftBtnClick(View v) {
		exitCurActivity();
	}
	
	public void exitCurActivity(){
		// Clearing first stops a later visit from showing this car again in onResume.
		carSelect.clear();
		if(!isFromPush){ //后退
			Log.e(TAG,"-----非推送返回---");
			BaseApp.exitActivity(TAG);
		} else {  //跳转到主页
			Log.e(TAG,"-----推送返回---");
			BaseApp.back2Main(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, the left button and the success alert all leave through exitCurActivity; here the
		// key event is still passed on to the base class afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitCurActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}

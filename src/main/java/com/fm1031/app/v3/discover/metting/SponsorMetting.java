/*
 * Runs the screen where a user fills in a gathering (theme, expected headcount, cost, date and
 * time, address, details and an optional picture) and posts it to the server. Tapping a row opens
 * a radio dialog, a chained date-then-time picker, or focuses a text field. A picture goes from
 * the gallery or camera to an edit screen, whose returned path is kept in theThumbnail. doPost
 * validates with filter, uploads any picture first and is re-entered from mHandler once the upload
 * succeeds, then sends the form. On success the new id goes into updateSm, which onDestroy saves
 * to the local message database and broadcasts.
 */
package com.fm1031.app.v3.discover.metting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.im.util.IMTimeHelper;
import com.telbefen.app.image.ImageEdit;
import com.telbefen.app.image.ImageHelper;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.db.DatabaseHelper;
import com.fm1031.app.db.SystemMsgImpl;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.SystemMsg;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.DialogFactory;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.v3.discover.usedcar.RadioDialogData;
import com.fm1031.app.widget.MyDatePickerDialog;
import com.fm1031.app.widget.MyTimePickerDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 发起聚会
 */
public class SponsorMetting extends APubActivity implements View.OnClickListener{

	public static final String TAG = "SponsorMetting";
	/**
	 * Minimum lead time in milliseconds (one minute) that a chosen start must lie beyond the
	 * current clock; selectTime rejects anything earlier.
	 */
	private long timeLimit = 60000L;
	private View topV;
	private View bodyV;
	
	private View themeV;
	private TextView themeLab;
	private TextView themeTv;
	/**
	 * Set only by selectedTheme; filter refuses to submit while false, because themeData starts at
	 * index 0 and would otherwise silently send the first entry.
	 */
	private boolean isSelectedTheme;
	private RadioDialogData themeData;
	private Dialog themeDialog;
	
	private View typeV;
	private TextView typeLab;
	private TextView typeTv;
	private boolean isSelectedType;
	private RadioDialogData typeData;
	private Dialog typeDialog;
	
	private View payV;
	private TextView payLab;
	private TextView payTv;
	private boolean isSelectedPay;
	private RadioDialogData payData;
	private Dialog payDialog;
	
	private View timeV;
	private TextView timeLab;
	private TextView timeTv;
	private boolean isSelectedTime;
	/**
	 * True between onResume and onPause, so the response listener only touches the progress dialog
	 * and right button while the screen is showing.
	 */
	private boolean isVisibile = true;
	
	private View addressV;
	private TextView addressLab;
	private EditText addressEt;
	
	private View detailV;
	private EditText detailEt;
	
	private ImageView picIv;
	private ImageButton addPicIb;
	
	/**
	 * Set as soon as camera or gallery is chosen; doPost uploads only when this and theThumbnail
	 * are both set, and success cleans temporary images only when it is true.
	 */
	private boolean isUploadImg = false;
	
	private MobileUser mobileUser = MobileUser.getInstance();;
	/**
	 * Filled by mHandler with each uploaded image's info and sent as JSON in the "pic" parameter;
	 * stays empty when no picture is attached.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Single calendar holding the chosen date and time; both pickers write into it and doPost
	 * sends it as seconds.
	 */
	private Calendar c = Calendar.getInstance();
	private DatePickerDialog dpd;
	private TimePickerDialog tpd;
	
	/**
	 * Full-size image path, either the camera's target file or the file resolved from a gallery
	 * URI, handed to the edit screen.
	 */
	private String theLarge;
	/**
	 * Path returned by the edit screen; cleared after a successful upload so the re-entered doPost
	 * skips the upload branch.
	 */
	private String theThumbnail;
	
	private String actName;
	private String actId;
	private String actIcon;
	/**
	 * Message record built in initData; it gets the server id only after a successful post, and
	 * onDestroy compares that id with actId before saving.
	 */
	private SystemMsg updateSm;
	
	private DatabaseHelper databaseHelper;
	private SystemMsgImpl daoImpl;
	private Dao<SystemMsg, Integer> msgDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sponsor_activity_v);
	}

	@Override
	public void initUi() {
		 super.initUi();
		 
		 navTitleTv.setText("发起聚会");
		 
		 topV = findViewById(R.id.top_v);
		 bodyV = findViewById(R.id.body_v);
		 
		 themeV = findViewById(R.id.theme_v);
		 themeV.setOnClickListener(this);
		 themeLab = (TextView) findViewById(R.id.theme_lab_tv);
		 themeTv = (TextView) findViewById(R.id.theme_tv);
		 
		 typeV = findViewById(R.id.act_type_v);
		 typeV.setOnClickListener(this);
		 typeLab = (TextView) findViewById(R.id.type_lab_tv);
		 typeTv = (TextView) findViewById(R.id.type_tv);
		 
		 payV = findViewById(R.id.pay_type_v);
		 payV.setOnClickListener(this);
		 payLab = (TextView) findViewById(R.id.pay_type_lab_tv);
		 payTv = (TextView) findViewById(R.id.pay_type_tv);
		 
		 timeV = findViewById(R.id.act_time_v);
		 timeV.setOnClickListener(this);
		 timeLab = (TextView) findViewById(R.id.act_time_lab_tv);
		 timeTv = (TextView) findViewById(R.id.act_time_tv);
		 
		 addressV = findViewById(R.id.act_address_v);
		 addressV.setOnClickListener(this);
		 addressLab = (TextView) findViewById(R.id.act_address_lab_tv);
		 addressEt = (EditText) findViewById(R.id.act_address_et);
		 
		 detailV = findViewById(R.id.act_details_v);
		 detailV.setOnClickListener(this);
		 detailEt = (EditText) findViewById(R.id.act_details_et);
		 
		 picIv = (ImageView) findViewById(R.id.act_pic_iv);
		 addPicIb = (ImageButton) findViewById(R.id.act_add_pic_ib);
		 addPicIb.setOnClickListener(this);
		 
		 
	}

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		// initSystemMsg copies actName and actIcon into updateSm, so these extras must already be
		// read when initData runs.
		actName = getIntent().getStringExtra("act_name");
		actId = getIntent().getStringExtra("act_id");
		actIcon = getIntent().getStringExtra("msg_icon");
	}
	
	private void setTime() {
		timeTv.setText(DateFormat.format("yyyy-MM-dd kk:mm",c));
		// Only reached after the time picker accepts a time, so this flag tells filter the
		// calendar holds a real choice.
		isSelectedTime = true;
	}
	
	@Override
	public void initData() {
		super.initData();
		
		// Each selection starts at index 0; doPost sends index+1, so the first array entry is sent
		// as "1".
		themeData = new RadioDialogData(R.array.act_theme_name,"主题",0);
		typeData = new RadioDialogData(R.array.act_type_name,"预期人数",0);
		payData = new RadioDialogData(R.array.act_pay_name,"费用",0);
		initSystemMsg();
	}
	
	private void initSystemMsg() {
		updateSm = new SystemMsg();
		updateSm.setTitle(actName);
		updateSm.setIcon(actIcon);
		updateSm.setType(4);
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press exits this screen through BaseApp before the event also reaches the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			BaseApp.exitActivity(TAG);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	//结束
	@Override
	protected void onPause() {	
		MobclickAgent.onPause(this); //友盟统计时长
		// Cleared before super.onPause so a response arriving while paused leaves the dialog and
		// button alone.
		isVisibile = false;
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		isVisibile = true;
	}
	
	
	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		doPost();
	}

	@Override
	public void doPost() {
		// filter shows its own toast on failure, so an invalid form just returns here without any
		// busy state.
		if(filter()){
			postDataPgb.setLoadText("正在发布");
			postDataPgb.show();
			// Blocks a second submit while the upload or request is running; the error listener
			// and the upload-failure handler enable it again.
			navRightBtn.setEnabled(false);
			
			//上传图片
			if(!StringUtil.empty(theThumbnail) && isUploadImg){
				File file = new File(theThumbnail);
				if(file!=null && file.exists()){
					// mHandler receives the result; on success it clears theThumbnail and calls
					// doPost again, which re-validates and now skips this branch. If the file is
					// missing, execution falls through and posts without a picture.
					ImageHelper.uploadImage(this, file, mHandler,0, 1);
					return;		// 图片上传完成后再继续提交
				}
			}
			
			// Refreshes the user singleton so the id sent below reflects the current login.
			UserUtil.initUser();
			mobileUser = MobileUser.getInstance();
			
			Map<String, String> params = AHttpParams.getInstance();
			params.put("userId", mobileUser.id+"");
			// Example: picking the third theme sets selectIndex 2, sent as "3"; type and cost
			// follow the same rule.
			params.put("title", (themeData.selectIndex+1)+"");
			params.put("type", (typeData.selectIndex+1)+"");
			params.put("cost", (payData.selectIndex+1)+"");
			
			// Milliseconds divided by 1000 give whole seconds, e.g. 90,500 ms is sent as "90".
			params.put("time", c.getTimeInMillis()/1000+"");
			params.put("address", addressEt.getText().toString());
			params.put("content", detailEt.getText().toString());
			params.put("longitude", LocationUtil.getLongitude(this)+"");
			params.put("latitude", LocationUtil.getLatitude(this)+"");
			params.put("pic", GsonUtil.objectToJson(pic));
			
			Log.i(TAG, "发布请求参数 "+params.toString());
			
			// When not connected, only the progress dialog is dismissed and nothing is sent.
			if(NetUtil.isConnected(this, navRightBtn)){
				getDataResponse = new NewGsonRequest<JsonHolder<String>>(
						1, 
						"http://api.sponsor-app.example:81/v32/Party/Add/",
						new TypeToken<JsonHolder<String>>(){}, 
						responseListener, 
						errorListener, 
						params);
				// Caching is turned off so every submit reaches the server.
				getDataResponse.setShouldCache(false);
				AHttp.getRequestQueue().add(getDataResponse);
			} else {
				postDataPgb.dismiss();
			}
		}
	}

	
	/**
	 * Undoes the busy state set in doPost so the user can submit again after a network failure.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			postDataPgb.dismiss();
			navRightBtn.setEnabled(true);
			ToastFactory.toast(SponsorMetting.this, R.string.net_busy, "error");
		}
	};
	
	/*
	 * 处理服务器返回数据回调
	 */
	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			Log.i(TAG, "response:"+String.valueOf(response));
			if(isVisibile){
				postDataPgb.dismiss();
				navRightBtn.setEnabled(true);
			}
			// Only state 200 counts as success; data then carries the new gathering id as text.
			if(response!=null && response.state == 200) {
				String mettingId = response.data;
				//标记更新
				updateSm.setId(Integer.valueOf(mettingId));
				updateSm.setTime(IMTimeHelper.get10TimStamp());
				updateSm.setContent(themeTv.getText().toString()+"");
				ToastFactory.toast(SponsorMetting.this, "发布成功", "success");
				
				if(isUploadImg){
					ImageUtils.cleanTmpImage();
				}
					
				//手动移除MeetingList，然后重新启动新的MeetingList
				BaseApp.mApp.getAppManager().removeActivity("MeetingList");
				Intent it = new Intent(SponsorMetting.this, MeetingList.class);
				startActivity(it);
				// Leaving triggers onDestroy, which persists and broadcasts updateSm.
				BaseApp.exitActivity(TAG);
			}else{
				// Default text, shown when the response is null or carries no message of its own.
				String s = "发布失败";
				if(response != null && !StringUtil.empty(response.msg)){
					s = response.msg;
				}
				ToastFactory.toast(SponsorMetting.this, s, "error");
				
			}
		}
	};

	/**
	 * Checks fields in a fixed order and reports only the first problem; e.g. with theme and
	 * headcount chosen but no cost, only the cost toast appears and false is returned.
	 */
	@Override
	public boolean filter() {
		boolean b = false;
		if(!isSelectedTheme){
			ToastFactory.toast(this, "请选择主题", "error");
		}else if(!isSelectedType){
			ToastFactory.toast(this, "请选择预期人数", "error");
		}else if(!isSelectedPay){
			ToastFactory.toast(this, "请选择费用", "error");
		}else if(!isSelectedTime){
			ToastFactory.toast(this, "请选择时间", "error");
		}else if(StringUtil.empty(addressEt.getText().toString())){
			ToastFactory.toast(this, "地点不能为空", "error");
		}else if(StringUtil.empty(detailEt.getText().toString())){
			ToastFactory.toast(this, "详情不能为空", "error");
		}else{
			b=true;
		}
		return b;
	}
	
	/**
	 * The dialog field is nulled after dismissing so the shared listener can no longer match it;
	 * the label is read from the string array at the tapped index.
	 */
	private void selectedTheme(int which) {
		themeDialog.dismiss();
		themeDialog = null;
		themeData.selectIndex = which;
		themeTv.setText(getResources().getStringArray(themeData.stringArrayId)[which]);
		isSelectedTheme = true;
	}
	
	private void selectedType(int which) {
		typeDialog.dismiss();
		typeDialog = null;
		typeData.selectIndex = which;
		typeTv.setText(getResources().getStringArray(typeData.stringArrayId)[which]);
		isSelectedType = true;
	}
	
	private void selectedPayType(int which) {
		payDialog.dismiss();
		payDialog = null;
		payData.selectIndex = which;
		payTv.setText(getResources().getStringArray(payData.stringArrayId)[which]);
		isSelectedPay = true;
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "-----------onClick----------");
		// The data objects are normally created in initData, so they are recreated here only if
		// that has not run.
		if(v == themeV){
			if(themeData == null){
				themeData = new RadioDialogData(R.array.act_theme_name,"主题",0);
			}
			// The shown Dialog is stored so the shared listener can tell by identity which of the
			// three dialogs a tap came from.
			themeDialog = DialogFactory.createRadioDialog(this, listener, themeData).show();
		}else if(v == typeV){
			if(typeData == null){
				typeData = new RadioDialogData(R.array.act_type_name,"预期人生",0);
			}
			typeDialog = DialogFactory.createRadioDialog(this, listener, typeData).show();
		}else if(v == payV){
			if(payData == null){
				payData = new RadioDialogData(R.array.act_pay_name,"费用",0);
			}
			payDialog = DialogFactory.createRadioDialog(this, listener, payData).show();
		}else if(v==timeV){
			selectDate();
		}else if(v == addressV){
			Log.i(TAG, "-----------v==addressV----------");
			addressEt.requestFocus();
			ViewUtils.showKeyboard(addressEt);
		}else if(v == detailV){
			Log.i(TAG, "-----------v==detailV----------");
			detailEt.requestFocus();
			ViewUtils.showKeyboard(detailEt);
		}else if(v == addPicIb){
			selectPicDilog();
		}
	}

	/** 选择日期*/
	private void selectDate(){
		// Writes the picked date into c and compares it with midnight today, so today is accepted
		// while an earlier day reopens the date picker; an accepted date chains straight into
		// selectTime.
		dpd = new MyDatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Log.i(TAG, "----aaa----");
						Log.i(TAG, "----eee----");
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						
						Calendar cdar = Calendar.getInstance();
						cdar.set(cdar.get(Calendar.YEAR), cdar.get(Calendar.MONTH), cdar.get(Calendar.DAY_OF_MONTH), 0, 0);
						if(c.getTimeInMillis()<cdar.getTimeInMillis()){
							ToastFactory.toast(SponsorMetting.this, "你选择的时间应大于当前时间", "error");
							selectDate();
						}else{
							selectTime(c);
						}
						Log.i(TAG, "----bbb----");
					}
				}, c.get(Calendar.YEAR),  c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

			dpd.show();
	}
	
	/**
	 * 选择时间
	 */
	private void selectTime(final Calendar c){
		// The parameter is always the field c, passed by selectDate and by the retry below, so the
		// hour and minute land in the same calendar doPost sends.
		tpd = new MyTimePickerDialog(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						Log.i(TAG, "----ccc----");
						Log.i(TAG, "----fff----");
						c.set(Calendar.HOUR_OF_DAY, hourOfDay);
						c.set(Calendar.MINUTE, minute);
						// Example: at 14:00 (plus any seconds), picking 14:00 falls before 14:01
						// and is rejected, while 14:05 is accepted and shown via setTime.
						if(c.getTimeInMillis()<System.currentTimeMillis()+timeLimit){	//时间设置
							ToastFactory.toast(SponsorMetting.this, "你选择的时间应大于当前时间", "error");
							// Reopens the time picker after 300 ms through mHandler; the date
							// already stored in c is kept.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									selectTime(c);
								}
							}, 300);
						}else{
							Date dt = new Date(c.getTimeInMillis());
							Log.i(TAG, "时间："+dt.toLocaleString());
							setTime();
						}
						Log.i(TAG, "----ddd----");
					}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		
		tpd.show();
	}
	
	
	/**
	 * Dialog 显示选择发送图片路径
	 */
	private  void selectPicDilog(){
		// Index 0 opens the camera and 1 the gallery; both mark isUploadImg before launching.
		final CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取").setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0:
						isUploadImg = true;
						// 相机拍摄
						startActionCamera();
						break;
					case 1:
						isUploadImg = true;
						// 手机相册
						startImagePick();
						break;
					}
				}
			}).create();
		dialog.show();
	}
	
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 is matched by the gallery case in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"),0);
	}
	
	/**
	 * 启动相机
	 */
	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// The target path is stored before launching so the REQUEST_CAMERA result can pass the
		// same file to the edit screen.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb"+theLarge);
		CameraUtil.startCamera(this, theLarge);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, so cancelling keeps the earlier picture and
		// paths.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: // 手机相册
				if (data == null) {
					ToastFactory.toast(this, "图片异常", "info");
				} else {
					Uri thisUri = data.getData();
					// Tries a direct path from a non-standard URI first and falls back to
					// resolving the URI when that yields an empty string.
					String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
					if (StringUtil.empty(thePath)) {
						theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
					} else {
						theLarge = thePath;
					}
					String ext = FileUtil.getFileFormat(theLarge);
					// Files whose extension does not map to the "photo" content type are refused
					// before editing.
					if (!"photo".equals(MediaUtils.getContentType(ext))) {
						Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
					} else {
						CameraUtil.startEditImg(this, theLarge);
					}
				}
				break;
				
			case CameraUtil.REQUEST_CAMERA:// 相机拍摄
				CameraUtil.startEditImg(this, theLarge);
				break;
				
			case ImageEdit.CAMERA_CROP_DATA:
				// 从编辑图片中返回来，保存数据
				if (data == null) {
					return;
				}
				Log.e(TAG, "---重新加载---"+data.toString()+data.getStringExtra("path"));
				// The edited image path is kept for doPost's upload and previewed immediately.
				theThumbnail = data.getStringExtra("path");
				if (data != null && !StringUtil.empty(theThumbnail)) {
					Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);
					picIv.setImageBitmap(bitmap);
					picIv.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
				
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Saves only when the id no longer matches actId as text; e.g. a post returning "57" while
		// actId is "12" stores and broadcasts the record.
		if(updateSm !=null){
			if(!actId.equals(updateSm.getId()+"")){
				updateSm.setTime(IMTimeHelper.get10TimStamp());
				updateSm.setType(4);
				updatePartyDb(updateSm);
			}
		}
	}
	/**
	 * 创建聚会时，保存消息记录
	 */
	private void updatePartyDb(SystemMsg sm){
		
		// The DAO wrapper and the DAO are created once on first use and reused afterwards.
		if(daoImpl == null){
			daoImpl = new SystemMsgImpl();
		}
		
		try {
			if(msgDao == null) {
				msgDao = getHelper().getMsgDataDao();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		daoImpl.updatePartyMsg(msgDao, sm);
		
		// Broadcasts the updated message so a receiver listening for this action can refresh its
		// list.
		Intent it = new Intent();
		it.setAction("com.fm1031.app.msg.MsgMainActivity.MsgDataUpdateBroadcast");
		it.putExtra("msg_data", sm);
		sendBroadcast(it);
	}
	
	/**
	 * 保存系统消息公用库
	 */
	private DatabaseHelper getHelper() {
		// The helper is obtained once through OpenHelperManager and cached for later DAO lookups.
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(this,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * Shared by all three radio dialogs; a tap from a dialog whose field was already cleared
	 * matches no branch and is ignored.
	 */
	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(dialog==themeDialog){
				selectedTheme(which);
			}else if(dialog==typeDialog){
				selectedType(which);
			}else if(dialog==payDialog){
				selectedPayType(which);
			}
		}
	};
	
	/**
	 * Handles image upload results from ImageHelper and also runs the delayed time-picker retry.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

			// 2049: 图片上传成功, 2050: 图片上传失败
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {

				if (msg.obj != null) {
					ImageInfoModel uploadState = (ImageInfoModel) msg.obj;
					// The uploaded image info is added before re-entering doPost, so the following
					// request includes it in "pic".
					pic.add(uploadState);
					ImageUtils.cleanTmpImage();
					// Clearing the path before calling doPost keeps the re-entry from uploading
					// the same image again.
					theThumbnail=null;
					doPost();
				}
			} else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {
				// A failed upload ends the busy state so the user can retry the whole submission.
				postDataPgb.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(SponsorMetting.this, "图片上传失败", "info");
			}
		};
	};
}

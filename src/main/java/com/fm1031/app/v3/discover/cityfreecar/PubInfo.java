/*
 * Runs a screen for writing and publishing a ride-sharing post: the user picks a post type, enters
 * phone, plate number and text (with an emoji panel), may attach one photo, and the post is sent
 * with stored coordinates and a reverse-geocoded street label. When a photo is pending, publishing
 * takes two passes. doPost uploads the image through ImageHelper, mHandler receives the result,
 * adds it to pic, clears theThumbnail and calls doPost again, which then sends the form request.
 * curIndex is shared by the type dialog, filter and the request, and starts at 3, meaning no type
 * has been chosen yet.
 */
package com.fm1031.app.v3.discover.cityfreecar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telbefen.app.http.AHttpParams;
import com.telbefen.app.http.NewGsonRequest;
import com.telbefen.app.image.ImageEdit;
import com.telbefen.app.image.ImageHelper;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.geocoder.RegeocodeRoad;
import com.fm1031.app.APubActivity;
import com.fm1031.app.BaseApp;
import com.fm1031.app.emotion.EmoteInputView;
import com.fm1031.app.emotion.EmoticonsEditText;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.KV;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class PubInfo extends APubActivity implements View.OnTouchListener,
		GeocodeSearch.OnGeocodeSearchListener,View.OnClickListener {
	
	public static final String TAG = "PubInfo";

	private EditText telEt;
	private RelativeLayout carBrandNumberRL;
	private EditText carNoEt;
	private EmoticonsEditText contentEt;
	private TextView lostTypeTagTv;
	private RelativeLayout typeSelectBtn;
	private MobileUser mobileUser;
	private ImageView uploadImgIb;
	/**
	 * Path of the edited image waiting to be uploaded. mHandler clears it after a successful
	 * upload, so the next doPost pass sends the form instead of uploading again.
	 */
	private String theThumbnail;
	/**
	 * Source image path from the camera or gallery, passed to the edit step. It survives activity
	 * recreation through the saved instance state.
	 */
	private String theLarge;
	private KV kv;
	private Button emotionBtn;
	private Button emotionKeyBtn;
	private GeocodeSearch geocoderSearch;
	private String curAddress;
	private EmoteInputView mInputView;
	private Button galleryBtn;
	private ImageInfoModel uploadState;
	
	private String[] types;
	public static final int CAR_OWNER = 1;
	public static final int PASSENGER = 2;
	/**
	 * Index into types. The start value 3 fails filter's curIndex > 2 check, so nothing can be
	 * posted until showTypeSelectDialog stores a position. It is sent to the server as curIndex +
	 * 1.
	 */
	private int curIndex = 3;
	private LoadingDialog	mProgressDialog;
	private View bodyV;
	private View topV;
	
	/**
	 * Images that finished uploading; serialized through GsonUtil into the "pic" request
	 * parameter.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
	/**
	 * Set when the user chooses the camera or gallery. Together with a non-empty theThumbnail it
	 * makes doPost upload the image first.
	 */
	private boolean isUploadImg = false;

	private boolean isVisibile = true;
	@Override
	public void doGetBundleData() {
		super.doGetBundleData();
		kv = new KV(this);
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
		// Labels come from the same R.array.user_type resource the type dialog lists, so a dialog
		// position also indexes this array.
		types = getResources().getStringArray(R.array.user_type);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_free_car_info_v);
	}

	@Override
	public void initUi() {
		super.initUi();
		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);
		typeSelectBtn = (RelativeLayout) findViewById(R.id.aliv_type_rl);
		lostTypeTagTv = (TextView) findViewById(R.id.aliv_type_tv);
		telEt = (EditText) findViewById(R.id.aliv_phone_et);
		carBrandNumberRL = (RelativeLayout) findViewById(R.id.aliv_car_brand_rl);
		carNoEt = (EditText) findViewById(R.id.aliv_brand_et);
		contentEt = (EmoticonsEditText) findViewById(R.id.aliv_msg_et);
		uploadImgIb = (ImageView) findViewById(R.id.aliv_z_upload_ib);
		
		mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);

		emotionBtn = (Button) findViewById(R.id.pq_emotion_ib);
		emotionKeyBtn = (Button) findViewById(R.id.pq_key_ib);
		galleryBtn = (Button) findViewById(R.id.pq_gallery_ib);
		
		
		uploadImgIb.setOnClickListener(this);
		emotionBtn.setOnClickListener(this);
		emotionKeyBtn.setOnClickListener(this);
		galleryBtn.setOnClickListener(this);
		typeSelectBtn.setOnClickListener(this);
		
		// With a skin theme active, background colours are looked up by name in the skin package
		// rather than taken from the layout.
		if (BaseApp.mApp.isOtherTheme){
			bodyV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_main_bg"));
			topV.setBackgroundColor(ReflectionUtil.color(getApplicationContext(), skinPkgName, "v3_nav_bg"));
		}
		
		ViewUtils.showKeyboard(contentEt);

		navTitleTv.setText("新建");
		// Prefills contact and plate from the cached user so they need not be typed again.
		telEt.setText(mobileUser.mobile);
		carNoEt.setText(mobileUser.carNo);

		mInputView.setEditText(contentEt);
		mProgressDialog = new LoadingDialog(this);
	}
	
	
	@Override
	public void onClick(View v) {
		if(v == uploadImgIb){
			//上传一张图片
			ViewUtils.setKeyboardVisible(contentEt, false);
			selectPicDilog();
		}else if(v == emotionBtn){
			//显示表情
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			contentEt.requestFocus();
			// Both branches hide the soft keyboard. The emoji panel is only made visible when it
			// is not already shown.
			if (mInputView.isShown()) {
				hideKeyBoard();
			} else {
				hideKeyBoard();
				mInputView.setVisibility(View.VISIBLE);
			}
		}else if(v == emotionKeyBtn){
			//关闭表情
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}else if(v == galleryBtn){
			//选取一张图片
			selectPicDilog();
		}else if(v == typeSelectBtn){
			showTypeSelectDialog();
		}
	}

	@Override
	public void initData() {
		super.initData();
		getAddress();
	}

	@Override
	protected void rightBtnClick(View v) {
		doPost();
	}

	@Override
	public void initListener() {
		super.initListener();
		// getAddress, called from initData, relies on this instance, so it must exist before
		// initData runs.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		contentEt.setOnTouchListener(this);
		telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the phone field closes the emoji panel so it does not cover the
				// keyboard for that field.
				if (hasFocus) {
					if (mInputView.isShown()) {
						mInputView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.aliv_msg_et) {
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		}
		// Returning false leaves the touch unconsumed, so the EditText still takes focus and
		// places its cursor.
		return false;
	}

	protected void showKeyBoard() {
		if(mInputView.isShown()){
			mInputView.setVisibility(View.GONE);
		}
		contentEt.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(contentEt, 0);
	}
	
	protected void hideKeyBoard(){
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void doPost() {
		// filter shows its own toast when it rejects the input.
		if (!filter())
			return;
		ViewUtils.setKeyboardVisible(contentEt,false);
		postDataPgb.setLoadText("正在发布");
		postDataPgb.show();
		// Disabled to block a second submission. It is re-enabled on each failure path: the error
		// listener, a non-200 response and an upload failure.
		navRightBtn.setEnabled(false);
		
		if(!StringUtil.empty(theThumbnail)&&isUploadImg){
			File file = new File(theThumbnail);

			// The upload reports back through mHandler; the form is only sent from there.
			if (file != null && file.exists()) ImageHelper.uploadImage(this, file,
					mHandler, 0, 1);
		}else{
			Map<String, String> params = AHttpParams.getInstance();
			Log.i(TAG, telEt.getText() + "doAction");
			params.put("userId", "" + mobileUser.id);
			params.put("mobile", telEt.getText() + "");
			// The server type is one-based. For example, dialog position 1 sends "2".
			params.put("type", (curIndex + 1) + "");
			params.put("carNo", carNoEt.getText() + "");
			params.put("content", contentEt.getText().toString());
			// Coordinates come from KV and default to 0 when none are stored.
			params.put("longitude",kv.getFloat("lon", 0)+"");
			params.put("latitude", kv.getFloat("lat", 0)+"");
			params.put("cityCode", mobileUser.cityCode);
			// The street is only added once reverse geocoding has produced a label and the
			// location preference is not switched off (it defaults to on).
			if(curAddress!=null && kv.getBoolean("location_is_open", true))
				params.put("street", curAddress);
			// With no uploaded image this still sends the serialized empty list.
			params.put("pic", GsonUtil.objectToJson(pic));

			
			Log.e(TAG, "http 请求参数 " + params.toString());
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(1,
					"http://api.carpool.example:81/v32/AvToStop/Add", new TypeToken<JsonHolder<String>>() {},
					responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		}

	}

	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			// A state of 200 counts as success. The list screen is removed and started again with
			// the chosen type index so it shows the new post.
			if (response != null && response.state==200) {
				ToastFactory.toast(PubInfo.this,"发布成功","success");
				BaseApp.exitActivity("PubInfo");
				BaseApp.mApp.getAppManager().removeActivity("CityFreeCarMain");
    			Intent it = new Intent(PubInfo.this,CityFreeCarMain.class);
    			it.putExtra("pub_type_index", curIndex);
    			startActivity(it);
			} else {
				postDataPgb.dismiss();
				navRightBtn.setEnabled(true);
				String s = "发布失败";
				// The server's message replaces the generic failure text when one is present.
				if (response != null && !StringUtil.empty(response.msg))
					s = response.msg;
				ToastFactory.toast(PubInfo.this,s,"error");
			}
		}
	};

	public Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ALog.e(TAG, "---------------error--------------");
			postDataPgb.dismiss();
			navRightBtn.setEnabled(true);
			ToastFactory.toast(PubInfo.this,"发布失败","error");
		}
	};
	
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

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE){
				if(msg.obj!=null){
					uploadState = (ImageInfoModel)msg.obj;
					
					// Clearing theThumbnail makes the recursive doPost skip the upload branch and
					// send the form; filter runs again on that pass.
					if(uploadState!=null && uploadState.pic_url!=null){
						pic.add(uploadState);
						ImageUtils.cleanTmpImage();
						theThumbnail = null;
						doPost();
					}
				}
			}else if(msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE){
				// On failure the spinner and the publish button are reset so the user can retry;
				// theThumbnail is kept.
				ToastFactory.toast(PubInfo.this,"上传图片失败","info");
				navRightBtn.setEnabled(true);
				postDataPgb.dismiss();
			}
		};
	};
	
	
	private void selectPicDilog() {

		CharSequence[] items = { "相机拍摄", "手机相册"};

		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Item positions match the items array: 0 opens the camera, 1 opens the
						// gallery.
						switch (item) {
						case 0:
							isUploadImg = true;
							startActionCamera();
							break;
						case 1:
							isUploadImg = true;
							startImagePick();
							break;
						default:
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
		// Request code 0 is handled by the case 0 branch of onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// The target file name is kept in theLarge so the camera result, which is handled in
		// onActivityResult, can find the photo.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG,"照片文件bb"+theLarge);
		CameraUtil.startCamera(this, theLarge);
	}
	
    @Override
	protected void onSaveInstanceState(Bundle outState) {
    	Log.e(TAG,"--------onSaveI------相机重建activity---------！！！！！！----------");
        // 保存路径
        if(!StringUtil.empty(theLarge))
        	outState.putString("large_img_path", theLarge);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e(TAG,"-------onRestore-------相机重建activity---------！！！！！！----------");
        String imgPath = savedInstanceState.getString("large_img_path");
        if(!StringUtil.empty(imgPath)){
          	 theLarge = imgPath;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    	super.onConfigurationChanged(newConfig);
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that are not RESULT_OK, such as a cancelled pick, are ignored, so any earlier
		// thumbnail stays.
		if(resultCode == RESULT_OK) {
			switch (requestCode){
			case CameraUtil.REQUEST_CAMERA:
				// The camera photo goes through the edit step, whose result comes back as
				// CAMERA_CROP_DATA.
				CameraUtil.startEditImg(this,theLarge);
				break;
			case ImageEdit.CAMERA_CROP_DATA:
				if(data==null){
					return;
				}
				Log.e(TAG, "---重新加载---"+data.toString()+data.getStringExtra("path"));
				// The edited image's path is sent back in the "path" extra and becomes the file
				// uploaded on publish.
				theThumbnail = data.getStringExtra("path");
				
				if(data!=null && !StringUtil.empty(theThumbnail)){
					Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);
					
					uploadImgIb.setImageBitmap(bitmap);
					uploadImgIb.setVisibility(View.VISIBLE);
				}
	     	break;
	     	case 0:
	     		if(data==null){
	     			ToastFactory.toast(this,"图片异常","info");
	     			break;
	     		}
				Uri thisUri = data.getData();
				// Tries to read a path straight from a non-standard URI first, then falls back to
				// resolving the URI through the content system.
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
				if(StringUtil.empty(thePath)){
					theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
				}else
					theLarge = thePath;
				
				String ext = FileUtil.getFileFormat(theLarge);
				// The file extension is mapped to a media type, and anything other than "photo" is
				// rejected before the edit step.
				if (!"photo".equals(MediaUtils.getContentType(ext))) {
					Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				CameraUtil.startEditImg(this,theLarge);
				
	     		break;
			}
		}
	}
	
	public void showTypeSelectDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(R.array.user_type, curIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						curIndex = position;
						lostTypeTagTv.setText(types[position]+"");
						// Position 1 hides the plate row and switches to the passenger hint. Every
						// other position shows the row with the driver hint.
						if(position == 1){
							carBrandNumberRL.setVisibility(View.GONE);
							contentEt.setHint(R.string.sfc_passenger_et);
						}else{
							carBrandNumberRL.setVisibility(View.VISIBLE);
							contentEt.setHint(R.string.sfc_driver_et);
						}
						
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				// Back first closes an open emoji panel and consumes the event. Otherwise the
				// activity is removed from the app manager and default handling continues.
				if(mInputView.isShown()){
					mInputView.setVisibility(View.GONE);
					return true;
				}else{
					BaseApp.exitActivity("PubInfo");
				}
			}
		}
			
		return super.onKeyDown(keyCode, event);
	}

	public void getAddress() {
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this),
				LocationUtil.getLongitude(this));
		// Searches within 200 metres of the location, using the AMAP coordinate system rather than
		// raw GPS.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 is treated as success. Other codes leave curAddress unset, so no street is
		// sent.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				
				try {
					RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
					StringBuilder sb = new StringBuilder();
					// The label is the district, then the name of the first road only (the loop
					// breaks after one), then the suffix meaning "nearby".
					sb.append(regeocodeAddress.getDistrict());
					if(regeocodeAddress.getRoads().size()>0){
						for(RegeocodeRoad  road: result.getRegeocodeAddress().getRoads()){
							sb.append(road.getName());
							break;
						}
					}
					sb.append("附近");
					
					curAddress = sb.toString();
					Log.e(TAG, "---my postion is--"+curAddress);
					 
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} 
		}
	}

	@Override
	public boolean filter() {
		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(this,R.string.qdh_content_null,"error");
			return false;
		}
		String content = contentEt.getText().toString().trim();
		// Length is measured by StringUtil.strLength after trimming, and anything under 20 is
		// rejected.
		if (StringUtil.strLength(content) < 20) {
			ToastFactory.toast(this,"发布内容不得少于10个字","error");
			return false;
		}
		if(curIndex > 2){
			ToastFactory.toast(this,"请选择发布类型","error");
			return false;
		}
		
		// For both types the phone may be blank, but a non-blank value must pass the mobile number
		// check.
		if(curIndex+1 == 1 || curIndex+1 == 2){
			String telStr = telEt.getText().toString();
			if(!StringUtil.emptyAll(telStr) && !StringUtil.isMobileNO(telStr)){
				ToastFactory.toast(this,"请输入正确联系方式","error");
				return false;
			}
		}
		
		String carNo = carNoEt.getText().toString();
		// A plate number is required only for type 1, which is dialog position 0.
		if(curIndex+1 == 1 && StringUtil.emptyAll(carNo)){
			ToastFactory.toast(this,"车牌号不能为空","error");
			return false;
		}
		
		return true;
	}

	
}

/*
 * Runs a form for posting an information entry: the user picks a type from a single-choice dialog,
 * writes the content (with an emoticon panel or the soft keyboard), may attach one image, and
 * gives a phone number. Starting up sets the user, the type names and a reverse-geocoding query,
 * whose asynchronous result fills curAddress. An image goes from the gallery or camera to the edit
 * screen, and the edited file's path becomes the preview and theThumbnail. On the right button,
 * doPost validates through filter. It first uploads any image through ImageHelper, whose handler
 * stores the result and calls doPost again. It then sends the form and, on success, opens
 * InfoMain.
 */
package com.fm1031.app.v3.discover.infomation;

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
import com.fm1031.app.util.NetUtil;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.util.ViewUtils;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.annotation.view.ViewInject;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("deprecation")
public class PubInfoActivity extends APubActivity implements
		View.OnTouchListener, GeocodeSearch.OnGeocodeSearchListener {
	public static final String TAG = "PubInfoActivity";
	/**
	 * Type codes sent to the server are curIndex + 6, so dialog positions 0, 1 and 2 map to 6, 7
	 * and 8; positions 3 and 4 give 9 and 10, which no constant names.
	 */
	public static final int APPLY_JOB = 6;
	public static final int EMPLOY = 7;
	public static final int OTHERS = 8;

	@ViewInject(id = R.id.aliv_type_tv)
	TextView lostTypeTagTv;

	@ViewInject(click = "btnClick", id = R.id.aliv_msg_et)
	EmoticonsEditText contentEt;
	@ViewInject(click = "btnClick", id = R.id.aliv_z_upload_ib)
	ImageView uploadImgIb;

	@ViewInject(click = "btnClick", id = R.id.aliv_phone_et)
	EditText telEt;
	@ViewInject(click = "btnClick", id = R.id.aliv_type_rl)
	RelativeLayout typeSelectBtn;
	@ViewInject(click = "btnClick", id = R.id.aliv_car_brand_rl)
	RelativeLayout carBrandNumberRL;
	@ViewInject(id=R.id.aliv_brand_et)
	EditText carNoEt;
	@ViewInject(click = "btnClick", id = R.id.pq_emotion_ib)
	Button emotionBtn;
	@ViewInject(click = "btnClick", id = R.id.pq_key_ib)
	Button emotionKeyBtn;
	@ViewInject(click = "btnClick", id = R.id.pq_gallery_ib)
	Button galleryBtn;

	@ViewInject(click = "btnClick", id = R.id.chat_textditor_ib_emote)
	private LoadingDialog mProgressDialog;
	@ViewInject(id = R.id.chat_eiv_inputview)
	EmoteInputView mInputView;

	@ViewInject(click = "btnClick", id = R.id.nav_right_btn)
	TextView rightBtnTag;

	@ViewInject(click = "btnClick", id = R.id.nav_left_btn)
	TextView leftBtnTag;

	@ViewInject(id = R.id.nav_title_tv)
	TextView titleTv;

	/**
	 * Path of the picked or captured source image that is handed to the edit screen; the camera
	 * case in onActivityResult reads it back.
	 */
	private String theLarge;
	/**
	 * Path of the edited image returned by the edit screen; cleared after a successful upload so
	 * the repeated doPost does not upload again.
	 */
	private String theThumbnail;
	// 是否上传图片
	private boolean isUploadImg = false;
	private KV kv;
	private boolean isVisibile = true;
	private MobileUser mobileUser;
	private String[] types;
	/**
	 * Position in the info_user_type array, also passed to the dialog as the checked item; filter
	 * rejects any value above 4, so posting is blocked until a type is chosen.
	 */
	private int curIndex = 5;// 大于4表示尚未选择类型
	/**
	 * Upload result from mHandler; once it has a pic_url, doPost sends it as the "pic" parameter.
	 */
	private ImageInfoModel uploadState;
	/**
	 * District plus first road name from reverse geocoding; stays null until a successful
	 * callback, and while null no "street" is sent.
	 */
	private String curAddress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_free_car_info_v);
	
	}

	@Override
	public void doBeforSetUI() {
		carBrandNumberRL.setVisibility(View.GONE);
		contentEt.setHint(R.string.apply_job_et);
		kv = new KV(PubInfoActivity.this);
		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();
		types = getResources().getStringArray(R.array.info_user_type);
		ViewUtils.showKeyboard(contentEt);
		
	}

	@Override
	public void initUi() {
		super.initUi();
		titleTv.setText("新建");
		lostTypeTagTv.setText("请选择");
		telEt.setText(mobileUser.mobile);
		mInputView.setEditText(contentEt);
		mProgressDialog = new LoadingDialog(this);
	}
	private GeocodeSearch geocoderSearch;
	@Override
	public void initData() {
		super.initData();
		// The search object and its listener must exist before getAddress, which queries through
		// it.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);

		getAddress();
	}

	@Override
	public void initListener() {
		super.initListener();
		contentEt.setOnTouchListener(this);
		// Taking focus in the phone field closes the emoticon panel so it does not stay open under
		// a field that uses the keyboard.
		telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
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
		switch (v.getId()) {
		case R.id.aliv_msg_et:
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		doPost();
		
	}
	
	@Override
	public void btnClick(View v) {
		if (v == uploadImgIb) {
			ViewUtils.setKeyboardVisible(contentEt, false);
			selectPicDilog();
		} else if (v == emotionBtn) {
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			contentEt.requestFocus();
			// Both branches hide the keyboard, and the panel is only made visible when hidden, so
			// pressing the emoticon button always ends with the panel shown.
			if (mInputView.isShown()) {
				hideKeyBoard();
			} else {
				hideKeyBoard();
				mInputView.setVisibility(View.VISIBLE);
			}
		} else if (v == emotionKeyBtn) {
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
		} else if (v == galleryBtn) {

			selectPicDilog();
		}  else if (v == typeSelectBtn) {
			showTypeSelectDialog();
		} 
	}

	/**
	 * Hides the emoticon panel before asking for the soft keyboard, so the two are never open
	 * together.
	 */
	protected void showKeyBoard() {
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		contentEt.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(contentEt, 0);
	}

	protected void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		this.isVisibile = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		this.isVisibile = false;
		super.onPause();
	}
	
	private void selectPicDilog() {
		// Item 0 starts the camera and item 1 the gallery; both set isUploadImg so a later doPost
		// uploads the edited image.
		final CharSequence[] items = { "相机拍摄", "手机相册"};
		AlertDialog dialog = new AlertDialog.Builder(PubInfoActivity.this)
				.setTitle("选取").setItems(items, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,
							int item) {
						switch (item) {
						case 0:
							isUploadImg = true;
							startActionCamera();
							break;
						case 1:
							isUploadImg = true;
							startImagePick();
							break;
						}
					}}).create();
		dialog.show();
	}
	
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 is the gallery case in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"),
				0);

	}

	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// The target path is stored before launching because the camera result is matched by
		// request code alone and editing reads theLarge.
		theLarge =CameraUtil.getFileName() ;
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(this, theLarge);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only successful results are handled; the chain is gallery (0) or camera, then the edit
		// screen, then CAMERA_CROP_DATA with a "path" extra for the preview.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if(data==null){
					ToastFactory.toast(PubInfoActivity.this, "图片异常", "info");
					return;
				}
				Uri thisUri = data.getData();
				// Tries the non-standard URI form first and falls back to
				// ImageUtils.getAbsoluteImagePath when that gives an empty path.
				String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(thisUri);
				if (StringUtil.empty(thePath)) {
					theLarge = ImageUtils.getAbsoluteImagePath(this, thisUri);
				} else {
					theLarge = thePath;
				}
				// The file extension is mapped to a content type, and only "photo" continues to
				// the edit screen; anything else shows a toast and leaves the form unchanged.
				String fileType = FileUtil.getFileFormat(theLarge);
				// 判断是否是图片
				String contentType = MediaUtils.getContentType(fileType);
				// 图片
				if ("photo".equals(contentType)) {
					CameraUtil.startEditImg(this,theLarge);
				} else {
					// 不是图片
					Toast.makeText(this,"请选择图片文件！",0).show();
				}
				break;
			case CameraUtil.REQUEST_CAMERA:
				CameraUtil.startEditImg(this,theLarge);
				break;		
			case ImageEdit.CAMERA_CROP_DATA:
				if (data == null) {
					return;
				}
				Log.e(TAG, "---重新加载---" + data.toString()+data.getStringExtra("path"));
				theThumbnail = data.getStringExtra("path");
				if (data != null && !StringUtil.empty(theThumbnail)) {
					// The edited file is decoded in full and shown in the upload button, which
					// also becomes visible.
					Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);
					uploadImgIb.setImageBitmap(bitmap);
					uploadImgIb.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each choice stores its position, shows its name and sets a matching hint. Positions 0 and 1
	 * also hide the car number row, while 2 to 4 leave its visibility as it was. For example,
	 * choosing position 3 sets curIndex to 3, so doPost later sends type 9.
	 */
	public void showTypeSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setSingleChoiceItems(R.array.info_user_type, curIndex,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int position) {
						Log.i(TAG, position + "");
						curIndex = position;
						lostTypeTagTv.setText(types[position] + "");
						if (position == 1) {
							carBrandNumberRL.setVisibility(View.GONE);
							contentEt.setHint(R.string.employ_et);	
						} else if(position==0){
							contentEt.setHint(R.string.apply_job_et);
							carBrandNumberRL.setVisibility(View.GONE);
						}  else if (position==2) {
							contentEt.setHint(R.string.other_location_et);
						}
						else if (position==3) {
							contentEt.setHint(R.string.other_job_et);
						}
						else if (position==4) {
							contentEt.setHint(R.string.other_buy_et);
						}
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		   // Back first closes an open emoticon panel and consumes the key. Otherwise it calls
		   // BaseApp.exitActivity for this screen and then passes the key on to the default
		   // handling.
		   if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN) 
		   {
			   if (mInputView.isShown()) {
					mInputView.setVisibility(View.GONE);
					return true;
				}
			   BaseApp.exitActivity(PubInfoActivity.class.getSimpleName());
		   }
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Builds the query from the latitude and longitude held by LocationUtil, with a 200 radius and
	 * AMap coordinates; the answer arrives later in onRegeocodeSearched.
	 */
	public void getAddress() {
		 LatLonPoint latLonPoint = new  LatLonPoint(LocationUtil.getLatitude(PubInfoActivity.this),
					LocationUtil.getLongitude(PubInfoActivity.this));
			
			    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
			            GeocodeSearch.AMAP);
			    geocoderSearch.getFromLocationAsyn(query);
		
	}
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		
		// Only a result code of 0 with a formatted address is used. The text is the district, then
		// the first road's name only (the loop breaks after one), then a fixed "nearby" suffix.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
		                && result.getRegeocodeAddress().getFormatAddress() != null) {
				try {
		                StringBuilder sb = new StringBuilder();
		                RegeocodeAddress address = result.getRegeocodeAddress();
		                sb.append(address.getDistrict());
		                if(address.getRoads().size()>0){
		                	Iterator<RegeocodeRoad> i= result.getRegeocodeAddress().getRoads().iterator();
		                	while(i.hasNext()){
		                		RegeocodeRoad road=i.next();
		                		sb.append(road.getName());
		                		break;
		                	}
		                }
		                sb.append("附近");
		                curAddress = sb.toString();
		                Log.e(TAG, "---my postion is--" + curAddress);
		                
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
			}
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void doPost() {
		
		// With an image attached this runs twice: the first call starts the upload and returns,
		// then mHandler clears theThumbnail and calls it again, which skips the upload and sends
		// the form.
		if (!filter())
			return;
		// 图片
		if (!StringUtil.empty(theThumbnail) && isUploadImg) {
			File file = new File(theThumbnail);
			// If the edited file no longer exists, the form is sent without an image.
			if (file != null && file.exists()) {
				ImageHelper.uploadImage(this, file,mHandler, 0, 1);
				return;
			}
		}
		ViewUtils.setKeyboardVisible(contentEt, false);

		Map<String, String> params = AHttpParams.getInstance();
		// For example, position 1 is sent as type 7, which is EMPLOY.
		params.put("type", String.valueOf(curIndex+6));
		params.put("userId", mobileUser.id + "");
		params.put("mobile", telEt.getText() + "");
		params.put("carNo", carNoEt.getText() + "");
		params.put("content", contentEt.getText().toString());
		// The image goes as a JSON array holding the one upload result.
		if (uploadState != null && uploadState.pic_url != null) {
			ArrayList<ImageInfoModel> imgList = new ArrayList<ImageInfoModel>();
			imgList.add(uploadState);
			params.put("pic", GsonUtil.objectToJson(imgList));
		}
		params.put("cityCode", mobileUser.cityCode);
		
		// 地理位置
		if (curAddress != null && kv.getBoolean(
				"location_is_open", true)) {
			params.put("street", curAddress);
		}
		
		Log.e(TAG, "http 请求参数 " + params.toString());

		// 弹出提示窗
		mProgressDialog.show();
		mProgressDialog.setLoadText("正在发布");
		// The right button stays disabled while the request runs. The error listener, the failure
		// path and the no-network branch below all turn it back on.
		rightBtnTag.setClickable(false);
	if (NetUtil.isConnected(this, rightBtnTag)) {
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					1, "http://api.service.example:81/v32/Recruit/Add",
					new TypeToken<JsonHolder<String>>() {
					}, responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		} else {
			mProgressDialog.dismiss();
			rightBtnTag.setClickable(true);
		}
	}
	/**
	 * Acts only on the success code with a payload; any other message is ignored. The progress
	 * dialog is not shown during the upload, because doPost returns before showing it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE && msg.obj != null) {
				uploadState = (ImageInfoModel) msg.obj;
				
				//删除缓存文件
				ImageUtils.cleanTmpImage();
				// Clearing this is what keeps the next doPost from uploading again.
				theThumbnail = null;
				doPost();
			}
		};
	};

	/**
	 * Only state 200 counts as success. It closes this screen, removes any existing InfoMain and
	 * opens a new one with the chosen type position. Any other state shows the server's msg, or a
	 * default text when there is none.
	 */
	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {

		@Override
		public void onResponse(JsonHolder<String> response) {
			if (response != null && response.state == 200) {
				ToastFactory.toast(PubInfoActivity.this, "发布成功", "success");
				BaseApp.exitActivity(PubInfoActivity.class.getSimpleName());
				BaseApp.mApp.getAppManager().removeActivity(InfoMain.class.getSimpleName());
				Intent it=new Intent(PubInfoActivity.this,InfoMain.class);
				it.putExtra("pub_type_index", curIndex);
				startActivity(it);
			} else {
				mProgressDialog.dismiss();
				rightBtnTag.setClickable(true);
				String s = (response == null || StringUtil.empty(response.msg)) ? "发布失败"
						: response.msg;
				ToastFactory.toast(PubInfoActivity.this, s, "error");
			}
		}
	};
	/**
	 * A network failure restores the button and shows the busy message; the form keeps its content
	 * for a retry.
	 */
	private Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			mProgressDialog.dismiss();
			rightBtnTag.setClickable(true);
			ToastFactory.toast(PubInfoActivity.this, R.string.net_busy, "error");
		}
	};
	@Override
	public boolean filter() {
		boolean isSuccess = false;

		if (curIndex >4) {
			ToastFactory.toast(PubInfoActivity.this, "请选择发布类型", "error");
		}
		
		else if (TextUtils.isEmpty(contentEt.getText()))
			ToastFactory.toast(PubInfoActivity.this,R.string.qdh_content_null,"error");

		else {
			String content = contentEt.getText().toString().trim();
			if (StringUtil.strLength(content) < 20)
				ToastFactory.toast(PubInfoActivity.this, "发布内容不得少于10个字", "error");
			else {				
				// Only positions 0 to 2 (types 6 to 8) reach the phone check, so for position 3
				// (type 9) any phone text passes.
				if (((curIndex + 6 == APPLY_JOB) || (curIndex + 6 == EMPLOY) || (curIndex + 6 == OTHERS))) {
					String telStr = telEt.getText().toString();
					if (!StringUtil.emptyAll(telStr) && !StringUtil.isMobileNO(telStr)) {
						ToastFactory.toast(PubInfoActivity.this, "请输入正确联系方式", "error");
						return isSuccess;
					}
				}
				isSuccess = true;
			}
		}

		return isSuccess;
	}
}

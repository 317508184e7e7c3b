/*
 * Collects a repair request (car type, description and an optional photo) and posts it to a
 * repair-order endpoint. initData starts an asynchronous reverse geocode of the current location,
 * whose callback fills street. A photo chosen from the camera or gallery goes through CameraUtil's
 * edit step, and the edited path lands in theThumbnail. Submitting calls reservaInfo. If a photo
 * is pending, it uploads that first, and mHandler re-enters reservaInfo after the upload, which
 * then posts. A successful response opens PutMerchantActivity with the returned count and calls
 * BaseApp.exitActivity with this class's name.
 */
package com.fm1031.app.merchant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.fm1031.app.BaseApp;
import com.fm1031.app.MyActivity;
import com.fm1031.app.model.CarFixModel;
import com.fm1031.app.model.ImageInfoModel;
import com.fm1031.app.model.JsonHolder;
import com.fm1031.app.model.MobileUser;
import com.fm1031.app.model.ResultDataModel;
import com.fm1031.app.util.AESHelper;
import com.fm1031.app.util.CameraUtil;
import com.fm1031.app.util.FileUtil;
import com.fm1031.app.util.GsonUtil;
import com.fm1031.app.util.ImageUtils;
import com.fm1031.app.util.LocationUtil;
import com.fm1031.app.util.Log;
import com.fm1031.app.util.MediaUtils;
import com.fm1031.app.util.RandomUtils;
import com.fm1031.app.util.StringUtil;
import com.fm1031.app.util.UserUtil;
import com.fm1031.app.widget.LoadingDialog;
import com.fm1031.app.widget.ToastFactory;
import com.miroren.app.R;
import com.google.gson.reflect.TypeToken;
import com.zm.telbefen.AHttp;
import com.zm.telbefen.http.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MerchantFixActivity extends MyActivity implements
		View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

	public static final String TAG = "MerchantFixActivity";
	public static final int SELECT_ADDRESS_REQUEST_CODE = 848;
	private Button addPicIb;
	private ImageView picIv;
	private EditText contentEt, carType;
	private ResultDataModel resultData;
	/**
	 * Source image path handed to the editor: the camera's target file, or the path resolved from
	 * a gallery Uri.
	 */
	private String theLarge;
	/**
	 * Edited image path from the CAMERA_CROP_DATA result. Set to null after a successful upload so
	 * the next reservaInfo pass takes the posting branch instead of uploading again.
	 */
	private String theThumbnail;
	private String contentStr;
	/**
	 * Set when the user picks either photo source; together with a non-empty theThumbnail it
	 * selects the upload-first branch.
	 */
	private boolean isUploadImg = false;
	CarFixModel carFix = new CarFixModel();
	LoadingDialog postDataPgb;
	MobileUser mobileUser = MobileUser.getInstance();
	private ImageInfoModel uploadState;
	/**
	 * Uploaded image models, serialized to JSON as the "pic" parameter; an empty list is sent when
	 * no photo was uploaded.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
	/**
	 * street is written only by onRegeocodeSearched; until that callback arrives it is null, and
	 * the + "" concatenation sends it as the text "null". codeNo is a fresh 12-character value per
	 * post.
	 */
	private String street, codeNo;
	private GeocodeSearch geocoderSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_fix);
	}

	@Override
	public void initUi() {

		super.initUi();
		navTitleTv.setText("我要维修");
		navLeftBtn.setText(R.string.ic_cancel);
		navRightBtn.setOnClickListener(this);

		picIv = (ImageView) findViewById(R.id.act_pic_iv);
		addPicIb = (Button) findViewById(R.id.act_add_pic_ib);
		addPicIb.setOnClickListener(this);
		carType = (EditText) findViewById(R.id.car_type);
		contentEt = (EditText) findViewById(R.id.content_et);

		carType.setText(StringUtil.getRealStr(mobileUser.Brand_Series, ""));
		UserUtil.isUserLogin(this);
	}

	@Override
	protected void rightBtnClick(View v) {
		reservaInfo();
	}

	@Override
	public void initData() {
		super.initData();
		// getAddress uses geocoderSearch, which doBeforSetUI creates, so that must already have
		// run.
		getAddress();
		postDataPgb = new LoadingDialog(MerchantFixActivity.this);
		postDataPgb.setCanceledOnTouchOutside(false);
		postDataPgb.setLoadText(R.string.aheady_pbg_post_save);
	}

	/**
	 * Copies the trimmed form fields into carFix and contentStr; reservaInfo validates contentStr
	 * right after this.
	 */
	private void getDate() {

		contentStr = contentEt.getText().toString().trim();
		carFix.setCarFixInfo(contentStr);
		String carTypeStr = carType.getText().toString().trim();
		carFix.setCarType(carTypeStr);

	}

	public void reservaInfo() {
		getDate();

		// Length is taken after trimming, so 14 characters plus spaces still fail and no request
		// is sent.
		if (contentStr.length() < 15) {
			ToastFactory.toast(MerchantFixActivity.this, "描述内容不得少于15个字",
					"failed", false);

		} else {
			// The dialog is dismissed later by the response listener or by mHandler on upload
			// failure.
			postDataPgb.show();
			if (!StringUtil.empty(theThumbnail) && isUploadImg) {
				File file = new File(theThumbnail);
				if (file != null && file.exists()) {
					// Upload result arrives asynchronously in mHandler as
					// UPLOAD_IMAGE_SUCCESS_CODE or UPLOAD_IMAGE_FAILED_CODE.
					ImageHelper.uploadImage(this, file, mHandler, 0, 1);
				}
			} else {
				codeNo = RandomUtils.getOutTradeNo(12);
				HashMap<String, String> params = AHttpParams.getInstance();
				params.put("userId", mobileUser.id + "");
				params.put("car_type", carFix.getCarType() + "");
				params.put("content", carFix.getCarFixInfo() + "");
				params.put("pic", GsonUtil.objectToJson(pic));
				params.put("street", street + "");
				params.put("key", codeNo + "");
				try {
					// code is AESHelper's output for the saved password and this codeNo, pairing
					// with the key sent just above. If encryption throws, the request still goes
					// out without a code parameter.
					params.put("code", AESHelper.getEncryptStr(
							BaseApp.mApp.kv.getString("password", ""), codeNo));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Logs only parameter names, not their values.
				Log.d(TAG, "请求参数:" + params.keySet().toString());

				// 1 = POST
				getDataResponse = new NewGsonRequest<JsonHolder<ResultDataModel>>(
						1, "http://api.repair-service.example:81/v32/BusinessOrder/AddRepair",
						new TypeToken<JsonHolder<ResultDataModel>>() {
						}, responseListenerOrder(), errorListener,
						params);
				// Caching is off so every submit reaches the server.
				getDataResponse.setShouldCache(false);
				AHttp.getRequestQueue().add(getDataResponse);

			}

		}

	}

	private Response.Listener<JsonHolder<ResultDataModel>> responseListenerOrder() {
		return new Response.Listener<JsonHolder<ResultDataModel>>() {

			@Override
			public void onResponse(JsonHolder<ResultDataModel> response) {

				postDataPgb.dismiss();

				// Only state 200 counts as success; an empty msg falls back to a string resource
				// in both branches.
				if (response.state == 200) {
					resultData = response.data;
					String s = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_success)
							: response.msg;
					ToastFactory.toast(MerchantFixActivity.this, s, "success",
							false);

					Intent intent = new Intent();
					intent.setClass(MerchantFixActivity.this,
							PutMerchantActivity.class);
					// count is passed as a String extra built from resultData.count.
					intent.putExtra("count",
							new StringBuilder(String
									.valueOf(resultData.count)).toString());
					startActivity(intent);
					
					BaseApp.exitActivity("MerchantFixActivity");
				} else {

					// On failure the activity stays open with the form intact, so the user can
					// resubmit.
					String s = StringUtil.emptyAll(response.msg) ? getString(R.string.qdh_pub_failed)
							: response.msg;
					ToastFactory.toast(MerchantFixActivity.this, s, "failed",
							false);
				}

			}

		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_add_pic_ib:
			selectPicDilog();
			break;

		default:
			break;
		}

	}

	/**
	 * Both choices set isUploadImg before launching, so any later edited image is uploaded on
	 * submit.
	 */
	private void selectPicDilog() {

		CharSequence[] items = { "相机拍摄", "手机相册" };
		AlertDialog dialog = new AlertDialog.Builder(MerchantFixActivity.this)
				.setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// 照相机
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

	// 系统图片选择
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 is what onActivityResult treats as a gallery result.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// theLarge is fixed before launch because the REQUEST_CAMERA result ignores the returned
		// Intent and reuses this path for editing.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(MerchantFixActivity.this, theLarge);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:// 相册选取图片
			{
				if (data == null) {
					ToastFactory.toast(MerchantFixActivity.this, "图片异常",
							"info");
					return;
				}
				Uri thisUri = data.getData();
				String thePath = ImageUtils
						.getAbsolutePathFromNoStandardUri(thisUri);
				// 如果是标准Uri
				if (StringUtil.empty(thePath)) {
					theLarge = ImageUtils.getAbsoluteImagePath(
							MerchantFixActivity.this, thisUri);
				} else {
					theLarge = thePath;
				}

				String thePicExt = FileUtil.getFileFormat(theLarge);
				// Only files whose extension MediaUtils classes as "photo" go on to the editor;
				// anything else gets a toast and stops here.
				if (!"photo".equals(MediaUtils.getContentType(thePicExt))) {

					Toast.makeText(MerchantFixActivity.this, "请选择图片文件！",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					CameraUtil.startEditImg(MerchantFixActivity.this, theLarge);
				}
			}
				break;
			case CameraUtil.REQUEST_CAMERA:
				CameraUtil.startEditImg(MerchantFixActivity.this, theLarge);
				break;
			case ImageEdit.CAMERA_CROP_DATA:
				if (data == null) {
					break;
				}
				Log.e(TAG, "---重新加载---" + data.toString()
						+ data.getStringExtra("path"));
				// The editor returns its output path in the "path" extra; it becomes both the
				// upload source and the preview.
				theThumbnail = data.getStringExtra("path");
				if (data != null && !StringUtil.empty(theThumbnail)) {
					Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);

					picIv.setImageBitmap(bitmap);
					picIv.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	@Override
	public void doBeforSetUI() {
		super.doBeforSetUI();
		geocoderSearch = new GeocodeSearch(this);
	}

	@Override
	public void initListener() {
		super.initListener();
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		Log.e("-----------------------MerchantFixActivity",
				"--------------------------MerchantFixActivity");
		// Only result code 0 is handled; any other code leaves street unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				try {
					RegeocodeAddress regeocodeAddress = result
							.getRegeocodeAddress();
					StringBuilder sb = new StringBuilder();
					// street is the district followed by the first road only, e.g. a district name
					// plus one road name; if there are no roads, it is just the district.
					sb.append(regeocodeAddress.getDistrict());

					if (regeocodeAddress.getRoads().size() > 0) {
						Iterator<RegeocodeRoad> iterator = result.getRegeocodeAddress()
								.getRoads().iterator();
						if (iterator.hasNext()) {
							RegeocodeRoad road = iterator.next();
							sb.append(road.getName());
						}
					}
					street = sb.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void getAddress() {
		// Reverse-geocodes the device's current latitude and longitude with a search radius of 200
		// in AMap coordinates; the answer arrives in onRegeocodeSearched.
		LatLonPoint latLonPoint = new LatLonPoint(LocationUtil.getLatitude(this), LocationUtil.getLongitude(this));
		RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(regeocodeQuery);
	}

	/**
	 * Runs on the main thread that created the activity. It receives ImageHelper's upload results
	 * and drives the second submit pass.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == ImageHelper.UPLOAD_IMAGE_SUCCESS_CODE) {// 图片上传成功
				if (msg.obj != null) {
					uploadState = (ImageInfoModel) msg.obj;
					// A result without pic_url is dropped silently and the loading dialog stays
					// shown.
					if (uploadState != null
							&& uploadState.pic_url != null) {
						pic.add(uploadState);
						ImageUtils.cleanTmpImage();
						theThumbnail = null;
						// Re-entry re-reads the form fields; with theThumbnail now null, this pass
						// builds and posts the order.
						reservaInfo();
					}

				}
			} else if (msg.what == ImageHelper.UPLOAD_IMAGE_FAILED_CODE) {// 图片上传失败
				// Hides the loading dialog and re-enables the right button so the user can try
				// again.
				postDataPgb.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(MerchantFixActivity.this, "图片上传失败", "info");
			}
		}
	};

}

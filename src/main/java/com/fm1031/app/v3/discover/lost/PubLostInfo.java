/*
 * Screen for publishing a lost-item, found-item or thanks notice, with optional text emoticons and
 * at most one photo. The user picks a type, writes the text and optionally a phone number and a
 * photo taken by camera or chosen from the gallery. Either way the photo goes through the
 * crop/edit screen, and the cropped file path is kept in theThumbnail. Tapping the right nav
 * button runs doPost. When a photo is pending, doPost uploads it first through mHandler; the FIN
 * message stores the result in pic and calls doPost again, which then sends the form. A successful
 * post reopens LostMain on the chosen type.
 */
package com.fm1031.app.v3.discover.lost;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.zm.telbefen.http.Request;
import com.zm.telbefen.http.Response;
import com.zm.telbefen.http.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * lost add main page
 */
public class PubLostInfo extends APubActivity implements View.OnTouchListener,
		View.OnClickListener {
	public static final String TAG = "PubLostInfo";
	private View bodyV, topV;
	private ImageView ivDiv;
	private TextView lostTypeTagTv;
	private EmoticonsEditText contentEt;
	private EditText telEt;
	private RelativeLayout telRl;
	private ImageView uploadImgIb;
	private RelativeLayout typeSelectBtn;
	private EmoteInputView mInputView;
	private Button emotionBtn, galleryBtn, emotionKeyBtn;
	/**
	 * 失物 0， 招领 1
	 */
	private int curIndex = 3;
	private LoadingDialog mProgressDialog;
	private String[] types;
	private MobileUser mobileUser;
	/**
	 * 是否有上传的图片
	 */
	private boolean isUploadImg = false;
	/**
	 * 页面是否可见
	 */
	private boolean isVisibile = true;
	/**
	 * Filled by the upload handler with the server's image record and sent as JSON in the "pic"
	 * parameter.
	 */
	private ArrayList<ImageInfoModel> pic = new ArrayList<ImageInfoModel>();
	private String theLarge;// 相机提图的大图

	/** 我的摄影缩略图 **/
	private String theThumbnail;

	public static final int LOST_GET_INDEX = 1;
	public static final int CLIAM_LOST_INDEX = 2;
	public static final int GRATITUDE_INDEX = 3;

	/******************************************************************************
	 * ************************* Activity lifecycle *********************************
	 * ****************************************************************************
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_lost_info_v);

		// Uses contentEt and telEt, so those views must already have been found by initUi.
		initListen();
	}

	@Override
	public void initUi() {
		super.initUi();

		bodyV = findViewById(R.id.body_v);
		topV = findViewById(R.id.top_v);

		lostTypeTagTv = (TextView) findViewById(R.id.aliv_type_tv);
		telRl = (RelativeLayout) findViewById(R.id.aliv_tel_c_rl);
		ivDiv = (ImageView) findViewById(R.id.aliv_divider_four);
		telEt = (EditText) findViewById(R.id.aliv_phone_et);
		contentEt = (EmoticonsEditText) findViewById(R.id.aliv_msg_et);

		uploadImgIb = (ImageView) findViewById(R.id.aliv_z_upload_ib);
		uploadImgIb.setOnClickListener(this);

		mInputView = (EmoteInputView) findViewById(R.id.chat_eiv_inputview);
		emotionBtn = (Button) findViewById(R.id.pq_emotion_ib);
		emotionBtn.setOnClickListener(this);
		emotionKeyBtn = (Button) findViewById(R.id.pq_key_ib);
		emotionKeyBtn.setOnClickListener(this);
		galleryBtn = (Button) findViewById(R.id.pq_gallery_ib);
		galleryBtn.setOnClickListener(this);

		typeSelectBtn = (RelativeLayout) findViewById(R.id.aliv_type_rl);
		typeSelectBtn.setOnClickListener(this);

		/********************* 初始化 ***********************/
		navTitleTv.setText("新建");

		// Labels for the type dialog, indexed by the same position that becomes curIndex.
		types = getResources().getStringArray(R.array.lost_type);

		ViewUtils.showKeyboard(contentEt);

		UserUtil.initUser();
		mobileUser = MobileUser.getInstance();

		mInputView.setEditText(contentEt);
		// Pre-fills the contact number with the logged-in user's mobile; filter still checks it
		// for types 0 and 1.
		telEt.setText(mobileUser.mobile);
		mProgressDialog = new LoadingDialog(this); // 上传等待环
	};

	@Override
	public void doGetBundleData() {
		super.doGetBundleData();

		/***************** step1, 判断发布类型 **********************/
		String actFrom = getIntent().getStringExtra("from");
		// When opened from that fragment, the screen starts as a thanks post (index 2), sending
		// type 3, with the phone row and its divider hidden.
		if ("FindLostFragment".equals(actFrom)) {
			/* 发布鸣谢 */
			lostTypeTagTv.setText("鸣谢");
			contentEt.setHint(R.string.baoxi_label);
			telRl.setVisibility(View.GONE);
			ivDiv.setVisibility(View.GONE);

			curIndex = 2;
		}
	}

	private void initListen() {
		contentEt.setOnTouchListener(this);

		telEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the phone field closes the emoticon panel, so the panel and the
				// keyboard do not overlap.
				if (hasFocus && mInputView.isShown()) {
					mInputView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the message field swaps back to the emoticon button and shows the keyboard.
		switch (v.getId()) {
		case R.id.aliv_msg_et:
			emotionKeyBtn.setVisibility(View.GONE);
			emotionBtn.setVisibility(View.VISIBLE);
			showKeyBoard();
			break;

		default:
			break;
		}

		// Returning false leaves the touch to the EditText itself, so cursor placement and focus
		// still work.
		return false;
	}

	@Override
	protected void rightBtnClick(View v) {
		super.rightBtnClick(v);
		// The nav's right button is the publish action.
		doPost();
	}

	@Override
	public void onClick(View v) {
		if (v == uploadImgIb) {
			ViewUtils.setKeyboardVisible(contentEt, false);
			/* 只允许添加一张照片 */
			selectPicDilog();
		} else if (v == emotionBtn) {
			emotionKeyBtn.setVisibility(View.VISIBLE);
			emotionBtn.setVisibility(View.GONE);
			// Focus is requested before hideKeyBoard, whose call takes the window token from
			// getCurrentFocus.
			contentEt.requestFocus();
			// Both branches hide the keyboard; only when the panel is hidden is it shown, so a
			// second tap leaves it open.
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
			selectPicDilog(); // 选择图片
		} else if (v == typeSelectBtn) {
			showTypeSelectDialog();
		}
	}

	protected void showKeyBoard() {
		// The emoticon panel is closed first, so it is never visible together with the soft
		// keyboard.
		if (mInputView.isShown()) {
			mInputView.setVisibility(View.GONE);
		}
		contentEt.requestFocus();
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(contentEt, 0);
	}

	protected void hideKeyBoard() {
		InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		m.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/******************** 友盟 ********************************/
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		// Read by responseListener, which touches the progress dialog and nav button only while
		// the screen is visible.
		isVisibile = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisibile = true;
	}

	/**
	 * 弹出选择位图对框
	 */
	private void selectPicDilog() {
		final CharSequence[] items = { "相机拍摄", "手机相册" };

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("选取")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// Set as soon as a source is chosen; doPost also needs a non-empty
							// theThumbnail before it uploads anything.
							isUploadImg = true;// 有上传图
							startActionCamera();
							break;
						case 1:
							isUploadImg = true;// 有上传图
							startImagePick();
							break;
						default:
							break;
						}
					}
				}).create();
		dialog.show();
	}

	/**
	 * 选择图片
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 0 is the gallery case handled in onActivityResult.
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);
	}

	@SuppressLint("SimpleDateFormat")
	private void startActionCamera() {
		// The camera writes to this path, and the REQUEST_CAMERA result later opens it for
		// cropping.
		theLarge = CameraUtil.getFileName();
		Log.e(TAG, "照片文件bb" + theLarge);
		CameraUtil.startCamera(this, theLarge);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so an earlier thumbnail stays in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0: {// 选择图片的返回
				if (data == null) {
					ToastFactory.toast(PubLostInfo.this, "图片异常", "info");
					return;
				}

				Uri thisUri = data.getData();
				// content:// 的 uri 需转换为文件路径
				String thePath = ImageUtils
						.getAbsolutePathFromNoStandardUri(thisUri);
				// If the non-standard resolver gives no path, the content resolver lookup is tried
				// next.
				if (StringUtil.empty(thePath)) {
					theLarge = ImageUtils.getAbsoluteImagePath(
							PubLostInfo.this, thisUri);
				} else {
					theLarge = thePath;
				}
				String type = FileUtil.getFileFormat(theLarge);
				// Only files whose extension MediaUtils classes as "photo" go on to the editor;
				// anything else gets a toast.
				if (!"photo".equals(MediaUtils.getContentType(type))) {
					Toast.makeText(this, "请选择图片文件！", Toast.LENGTH_SHORT).show();
					return;
				}
				CameraUtil.startEditImg(this, theLarge);
			}
				break;

			case CameraUtil.REQUEST_CAMERA: {// 对拍照的图片裁剪
				// Uses the path picked in startActionCamera, since the camera result brings no
				// data of its own.
				CameraUtil.startEditImg(this, theLarge);
			}
				break;
			case ImageEdit.CAMERA_CROP_DATA: {
				if (data == null) {
					return;
				}
				Log.e(TAG, "---重新加载---" + data.toString()
						+ data.getStringExtra("path"));
				// The edited image's path becomes the file doPost uploads; the preview shows only
				// when that path is non-empty.
				theThumbnail = data.getStringExtra("path");
				if (data != null && !StringUtil.empty(theThumbnail)) {
					Bitmap bitmap = BitmapFactory.decodeFile(theThumbnail);
					uploadImgIb.setImageBitmap(bitmap);
					uploadImgIb.setVisibility(View.VISIBLE);
				}
			}
				break;
			}
		}
	}

	public void showTypeSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// curIndex marks the checked row, so reopening the dialog shows the current choice.
		builder.setSingleChoiceItems(R.array.lost_type, curIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						curIndex = position;

						// The tag text is taken from the same array the dialog lists, so label and
						// index stay in step.
						lostTypeTagTv.setText(types[position] + "");

						if (curIndex == 0) {
							telRl.setVisibility(View.VISIBLE);
							ivDiv.setVisibility(View.VISIBLE);
							contentEt.setHint(R.string.zhaoling_label);
							// The second setHint overrides the first, so index 0 ends with the
							// find_label hint.
							contentEt.setHint(R.string.find_label);

						} else if (curIndex == 1) {
							telRl.setVisibility(View.VISIBLE);
							ivDiv.setVisibility(View.VISIBLE);
							contentEt.setHint(R.string.zhaoling_label);
						} else if (curIndex == 2) {
							/* 鸣谢 */
							contentEt.setHint(R.string.baoxi_label);
							// A thanks post has no contact number, so the phone row and divider
							// are hidden.
							telRl.setVisibility(View.GONE);
							ivDiv.setVisibility(View.GONE);
						}
						dialog.dismiss();
					}
				});

		builder.create();
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back first closes the emoticon panel and consumes the key; only a second press
			// leaves the screen.
			if (mInputView.isShown()) {
				mInputView.setVisibility(View.GONE);
				return true;
			}
			BaseApp.exitActivity("PubLostInfo");
		}
		return super.onKeyDown(keyCode, event);
	}

	/******************************************************************************
	 * ***************************** net & utils ************************************
	 * ****************************************************************************
	 */

	private static final int DIRTY = 2050, //
			FIN = 2049;

	/**
	 * 图片上传
	 */
	private Handler mHandler = new Handler() {
		// Receives the outcome of ImageHelper.uploadImage started in doPost, keyed by FIN or DIRTY
		// in msg.what.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			if (msg.what == FIN) {// 上传图片完成
				if (msg.obj != null) {
					ImageInfoModel uploadState = (ImageInfoModel) msg.obj;
					// Clearing theThumbnail before calling doPost again makes that call skip the
					// upload branch and send the form; if it were kept, each call would upload
					// again.
					pic.add(uploadState);

					ImageUtils.cleanTmpImage();
					theThumbnail = null;
					doPost();
				}
			} else if (msg.what == DIRTY) {// 脏数据
				// A failed upload ends the attempt here and sends no form, so the user can retry
				// with the button enabled again.
				mProgressDialog.dismiss();
				navRightBtn.setEnabled(true);
				ToastFactory.toast(PubLostInfo.this, "图片上传失败", "info");
			}
		}
	};

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mProgressDialog.dismiss();
			navRightBtn.setEnabled(true);
			ToastFactory.toast(PubLostInfo.this, R.string.net_busy, "error");
		}
	};

	private Response.Listener<JsonHolder<String>> responseListener = new Response.Listener<JsonHolder<String>>() {
		@Override
		public void onResponse(JsonHolder<String> response) {
			Log.i(TAG, "response:" + String.valueOf(response));

			if (isVisibile) {
				mProgressDialog.dismiss();
				navRightBtn.setEnabled(true);
			}

			// Only state 200 counts as success; otherwise the server's msg is shown when present,
			// else a generic failure text.
			if (response != null && response.state == 200) {
				// 发布成功
				ToastFactory.toast(PubLostInfo.this, "发布成功", "success");

				if (isUploadImg)
					ImageUtils.cleanTmpImage();
				BaseApp.exitActivity("PubLostInfo");
				// The old LostMain is dropped and a new one is started with the posted type index,
				// so it opens on that list.
				BaseApp.mApp.getAppManager().removeActivity("LostMain");

				Intent it = new Intent(PubLostInfo.this, LostMain.class);
				it.putExtra("pub_type_index", curIndex);
				startActivity(it);
			} else {
				String s = "发布失败";
				if (response != null && !StringUtil.empty(response.msg)) {
					s = response.msg;
				}
				ToastFactory.toast(PubLostInfo.this, s, "error");
			}
		}
	};

	@Override
	public void doPost() {
		// filter runs on every call, including the second call that the upload handler makes after
		// an image is stored.
		if (!filter())
			return;

		ViewUtils.setKeyboardVisible(contentEt, false);

		mProgressDialog.show();
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setLoadText("正在发布");
		// The button stays disabled until a response, an error, a failed upload or the offline
		// branch enables it again.
		navRightBtn.setEnabled(false);
		/* 图片 */
		if (!StringUtil.empty(theThumbnail) && isUploadImg) {
			File file = new File(theThumbnail);
			if (file != null && file.exists()) {
				ImageHelper.uploadImage(this, file, mHandler, 0, 1);
				return;
			}
		}

		Map<String, String> params = AHttpParams.getInstance();
		params.put("userId", mobileUser.id + "");
		params.put("content", contentEt.getText().toString());
		// For example, a found-item post (curIndex 1) is sent as type "2".
		params.put("type", (curIndex + 1) + "");

		params.put("mobile", telEt.getText() + "");

		params.put("pic", GsonUtil.objectToJson(pic));

		Log.i(TAG, "找到了-发布请求参数 " + params.toString());
		// Nothing is sent when offline, so the progress dialog is dismissed and the button
		// re-enabled.
		if (NetUtil.isConnected(this, navRightBtn)) {
			getDataResponse = new NewGsonRequest<JsonHolder<String>>(
					Request.Method.POST,
					"http://api.carservice.example:81/v32/LostProperty/Add",
					new TypeToken<JsonHolder<String>>() {
					}, responseListener, errorListener, params);
			getDataResponse.setShouldCache(false);
			AHttp.getRequestQueue().add(getDataResponse);
		} else {
			mProgressDialog.dismiss();
			navRightBtn.setEnabled(true);
		}
	}

	/**
	 * 过滤过虑
	 */
	@Override
	public boolean filter() {
		String telStr;
		// Returns true only when content is present, passes the length check and a type is chosen;
		// for types 0 and 1 the phone must also be blank or a valid mobile number.
		if (TextUtils.isEmpty(contentEt.getText())) {
			ToastFactory.toast(this, R.string.qdh_content_null, "error");
		} else {
			String content = contentEt.getText().toString().trim();

			// Text shorter than 20 by StringUtil.strLength is rejected.
			if (StringUtil.strLength(content) < 20) {
				ToastFactory.toast(this, "发布内容不得少于10个字", "error");
			} else if (curIndex > 2) {
				ToastFactory.toast(this, "请选择发布类型", "error");
			} else if ((curIndex + 1 == 1) || (curIndex + 1 == 2)) {
				telStr = telEt.getText().toString();
				// A blank phone is allowed; a non-blank one must pass StringUtil.isMobileNO.
				if (!StringUtil.emptyAll(telStr) && !StringUtil.isMobileNO(telStr)) {
					ToastFactory.toast(this, "请输入正确的联系方式", "error");
					return false;
				}else {
					return true;
				}
				
			} else {
				return true;
			}
		}
		return false;
	}

}
